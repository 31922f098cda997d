/*
 * Keeps the file update-time records from the database in memory, loading them on first use or
 * when a caller forces a reload. Every read hands back a fresh copy of that list, so callers can
 * filter or change it without touching the cache. getFileUpdateTime looks up one record by path,
 * ignoring case. getUpdateTimes(int, boolean) keeps only records whose local value matches, where
 * -1 keeps them all. One instance per process is created lazily from the first Context passed in.
 */
package com.telvozo.sjmediamir.tools.stores;

import android.content.Context;

import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

public class AllUpdateTimesStore {

	private static AllUpdateTimesStore singleton;

	private DatabaseHelper databaseHelper;

	private ArrayList<FileUpdateTimeStructure> updateTimes;

	private AllUpdateTimesStore(Context context) {
		databaseHelper = DatabaseHelper.getInstance(context);
	}

	public static AllUpdateTimesStore getInstance(Context context) {
		if (singleton == null) {
			singleton = new AllUpdateTimesStore(context);
		}

		return singleton;
	}

	private ArrayList<FileUpdateTimeStructure> getUpdateTimes(boolean forciblyUpdate) {
		// The single | evaluates both sides but gives the same result as ||: the list loads when
		// it is still null or when a reload is forced.
		if (updateTimes == null | forciblyUpdate) {
			updateTimes = databaseHelper.getAllUpdateTimesAsArrayList();
		}

        // create a copy
        ArrayList<FileUpdateTimeStructure> updateTimesCopy = new ArrayList<>();
        // Removals done by getUpdateTimes(int, boolean) act on this copy, so the cached list keeps
        // every record.
        updateTimesCopy.addAll(updateTimes);

		return updateTimesCopy;
	}
	
	private ArrayList<FileUpdateTimeStructure> getUpdateTimes() {
		return getUpdateTimes(false);
	}

	public FileUpdateTimeStructure getFileUpdateTime(String fileName) {
		if (fileName != null) {
			// File normalizes the path string, for example "dir//a.txt/" becomes "dir/a.txt" on a
			// slash-separated system, so it can match stored names written in normal form.
			fileName = new File(fileName).getPath();

			ArrayList<FileUpdateTimeStructure> fileUpdateTimes = getUpdateTimes();

			for (FileUpdateTimeStructure updateTime : fileUpdateTimes) {
				// The first match wins; if none matches, or fileName was null, the method returns
				// null.
				if (fileName.equalsIgnoreCase(updateTime.getFileName())) {
					return updateTime;
				}
			}
		}

		return null;
	}

	public final ArrayList<FileUpdateTimeStructure> getUpdateTimes(int local, boolean forciblyUpdate) {
		ArrayList<FileUpdateTimeStructure> allUpdateTimes = getUpdateTimes(forciblyUpdate);

		// -1 means all entries, regardless of the local flag
		if (local != -1) {

			for (int i = 0; i < allUpdateTimes.size(); i++) {
				if (allUpdateTimes.get(i).getLocal() != local) {
					// Stepping i back keeps the loop on the element that has just shifted into
					// slot i: with locals [0,1,1] and local 1, index 0 is removed, i goes to -1
					// and then 0, and the former index 1 is checked next.
					allUpdateTimes.remove(i--);
				}
			}

		}

		return allUpdateTimes;
	}

}
