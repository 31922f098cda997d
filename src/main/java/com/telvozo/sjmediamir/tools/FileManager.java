/*
 * Reads, writes, deletes and lists files under a subfolder of the app's external files directory,
 * and copies or extracts bundled assets there. Every name-based method resolves paths through
 * makeUriFromStr using the folder set in the constructor or setDirectory, so changing the folder
 * redirects all later calls. Zip extraction skips files whose size already matches.
 * decompressFilesFromAssets also collects per-file update times from DatabaseHelper and writes
 * them back in one batch.
 */
package com.telvozo.sjmediamir.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.tools.database.DatabaseHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;

public class FileManager {

    private static final String FILE_MANAGER_DIRECTORY = "";

    private Context context;
    /**
     * Subfolder name passed to getExternalFilesDir; all path-resolving methods share it, and
     * setDirectory can change it.
     */
    private String fileManagerDirectory;

    public FileManager(Context context) {
        this(context, FILE_MANAGER_DIRECTORY);
    }

    public FileManager(Context context, String dir) {
        this.context = context;
        this.fileManagerDirectory = dir;
    }

    public void setDirectory(String dir) {
        this.fileManagerDirectory = dir;
    }

    /**
     * This only checks that external storage is mounted. It does not create any
     * directory.
     */
    public boolean isExternalStorageMounted() {
        String mediaState = Environment.getExternalStorageState();
        if (!mediaState.equals(Environment.MEDIA_MOUNTED)) {
            Log.e("CARD", "SD карта недоступна");
            return false;
        }
        return true;
    }

    /**
     * Returns a file Uri for the name inside the current folder, or null for a null name. Callers
     * here that call getPath on the result then throw NullPointerException.
     */
    public Uri makeUriFromStr(String fileNameStr){
        if(fileNameStr == null)
            return null;
        File extDir = context.getExternalFilesDir(fileManagerDirectory);
        File memFile = new File(extDir, fileNameStr);
        return Uri.fromFile(memFile);
    }

    /**
     * With append set and the file already present, nothing is written and true is returned.
     * Otherwise the file is created or overwritten from the stream in 1 KB chunks. Returns false
     * when storage is not mounted or writing fails; the input stream is left open for the caller.
     */
    public boolean writeFile(Uri fileUri, InputStream is, boolean append) {
        boolean isExist = false;
        if(isExternalStorageMounted()){
            File memFile = new File(fileUri.getPath());
            if(memFile.exists() & append)
                isExist = true;
            else {
                try (FileOutputStream fos = new FileOutputStream(memFile)) {
                    int read;
                    byte[] buffer = new byte[1024];
                    while((read = is.read(buffer)) != -1)
                        fos.write(buffer,0,read);
                    isExist = true;
                } catch (Exception e) {
                    Log.e("SDCARD", "Error writing: "+e.getLocalizedMessage());
                }
            }
        }
        return isExist;
    }

    public boolean deleteFile(Uri fileUri){
        return deleteFile(fileUri.getPath());
    }

    public boolean deleteFile(String filePath){
        File file = new File(filePath);
        return file.delete();
    }

    /**
     * Deletes the children before the directory itself, because File.delete fails on a non-empty
     * directory.
     */
    public void deleteRecursive(File fileOrDirectory) {
        if(fileOrDirectory == null) return;
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }

    /**
     * The database record is removed before the file, so it is gone even if deleting the file then
     * returns false.
     */
    public boolean deleteFileWithUpdateTime(String fileNameStr){
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.removeFileUpdateTime(fileManagerDirectory, fileNameStr);
        Log.d("deleted", fileManagerDirectory + "/" + fileNameStr);
        return deleteFile(makeUriFromStr(fileNameStr));
    }

    /**
     * Returns an open stream the caller must close, or null for a null name or when the file
     * cannot be opened.
     */
    public InputStream getInputStreamFromCard(String fileNameStr){
        InputStream is = null;
        Uri fileUri = makeUriFromStr(fileNameStr);
        if (fileUri != null) {
            try {
                File memFile = new File(fileUri.getPath());
                is = new FileInputStream(memFile);
            }catch(Exception e){
                Log.e("SDCARD", "Error reading: " + e.getLocalizedMessage());
            }
        }
        return is;
    }

    public File getFileFromCard(String fileNameStr) {
        Uri fileUri = makeUriFromStr(fileNameStr);
        return new File(fileUri.getPath());
    }

    public String getFilePathFromCard(String fileNameStr) {
        Uri uri = makeUriFromStr(fileNameStr);
        return uri.getPath();
    }

    /**
     * Copies each asset under assetsDir into externalDir, a path relative to the external files
     * directory, and creates that folder if needed. Files already present are left untouched. When
     * opening or copying an entry throws IOException, the entry is treated as a subfolder and the
     * method recurses with both paths extended by its name; this is how nested asset folders are
     * walked.
     */
    public void copyAssets(String assetsDir, String externalDir, ThreadPoolExecutor threadPoolExecutor) {
        AssetManager assetManager = context.getAssets();
        String[] assetsFiles = null;

        if(externalDir == null  | assetsDir == null) {
            return;
        }

        try {
            assetsFiles = assetManager.list(assetsDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String extDirectory = this.makeUriFromStr(externalDir).getPath();

        File extDir = new File(extDirectory);
        if (!extDir.exists()) {
            extDir.mkdirs();
        }

        // An empty assetsDir means the asset root, whose entries are opened without a leading
        // slash.
        String assetsDirFull = "";
        if(assetsDir.length() > 0) {
            assetsDirFull = assetsDir + "/";
        }

        for (String filename : assetsFiles) {

            File outFile = new File(extDirectory, filename);
            try (InputStream in = assetManager.open(assetsDirFull + filename)) {

                if(!outFile.exists()) {
                    try (OutputStream out = new FileOutputStream(outFile)) {
                        copyFile(in, out);
                        out.flush();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
                copyAssets(assetsDirFull + filename, externalDir + "/" + filename, threadPoolExecutor);
            }
        }
    }

    public void copyAssets(String filesDirectory, ThreadPoolExecutor threadPoolExecutor) {
        copyAssets(filesDirectory, fileManagerDirectory, threadPoolExecutor);
    }

    /**
     * Treats every asset in assetsDir as a zip archive and extracts its entries below externalDir.
     * Each archive has its own try, so an IOException ends the rest of that archive but not the
     * loop over assets.
     */
    public void unzipFilesFromAssets(String assetsDir, String externalDir) {
        AssetManager assetManager = context.getAssets();
        String[] assetsFiles = null;

        if(externalDir == null  | assetsDir == null) {
            return;
        }

        try {
            assetsFiles = assetManager.list(assetsDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String extDirectory = this.makeUriFromStr(externalDir).getPath();

        String assetsDirFull = "";
        if(assetsDir.length() > 0) {
            assetsDirFull = assetsDir + "/";
        }

        for (String filename : assetsFiles) {

            try (InputStream in = assetManager.open(assetsDirFull + filename);
                 ZipInputStream zipInput = new ZipInputStream(in)) {

                ZipEntry entry;

                while ((entry = zipInput.getNextEntry()) != null) {
                    File outFile = new File(extDirectory + "/" + entry.getName());

                    if (entry.isDirectory()) {
                        outFile.mkdirs();
                        continue;
                    }
                    else if(outFile.exists()) {
                        // Existing files whose length equals the entry size are skipped.
                        // ZipEntry.getSize returns -1 when the size is unknown, so such entries
                        // are always rewritten.
                        if(outFile.length() == entry.getSize())
                            continue;
                    }

                    try (OutputStream out = new FileOutputStream(outFile)) {
                        // ZipInputStream.read returns -1 at the end of the current entry, so each
                        // call writes exactly one entry.
                        copyFile(zipInput, out);
                        out.flush();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public void unzipFilesFromAssets(String assetsDirectory) {
        unzipFilesFromAssets(assetsDirectory, fileManagerDirectory);
    }

    /**
     * Extracts every zip asset in assetsDir into this manager's own folder, not a caller-chosen
     * one, with Commons Compress decoding entry names as cp1251. The collected update-time records
     * are then stored with a single multipleUpdateFileData call, which runs even when the list is
     * empty.
     */
    public void decompressFilesFromAssets(String assetsDir, boolean changeFileUpdateTime) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        AssetManager assetManager = context.getAssets();
        String[] assetsFiles = null;
        List<FileUpdateTimeStructure> updateTimes = null;

        if(assetsDir == null) {
            return;
        }

        try {
            assetsFiles = assetManager.list(assetsDir);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // Loaded only when changeFileUpdateTime is true. Otherwise it stays null,
        // getServerFileUpdate throws NullPointerException, the catch below swallows it, and no
        // record is collected.
        ArrayList<FileUpdateTimeStructure> fileUpdateTimes = null;
        if(changeFileUpdateTime) {
            fileUpdateTimes = databaseHelper.getAllUpdateTimesAsArrayList();
        }
        updateTimes = new ArrayList<>();
        String extDirectory = this.makeUriFromStr(fileManagerDirectory).getPath();

        String assetsDirFull = "";
        if(assetsDir.length() > 0) {
            assetsDirFull = assetsDir + "/";
        }

        for (String filename : assetsFiles) {

            try (InputStream in = assetManager.open(assetsDirFull + filename);
                 ZipArchiveInputStream zipInput =  new ZipArchiveInputStream(in, "cp1251")) {

                ArchiveEntry entry;

                while ((entry = zipInput.getNextEntry()) != null) {

                    String entryFileName = entry.getName();
                    File outFile = new File(extDirectory + "/" + entryFileName);

                    if (entry.isDirectory()) {
                        outFile.mkdirs();
                        continue;
                    }

                    try {
                        // The record is added before the size check, so files skipped as unchanged
                        // still get their update time written.
                        FileUpdateTimeStructure fileUpdateTimeStructure = new FileUpdateTimeStructure();
                        fileUpdateTimeStructure.setFileName(entryFileName);
                        fileUpdateTimeStructure.setUpdateTime(getServerFileUpdate(entryFileName, fileUpdateTimes));
                        updateTimes.add(fileUpdateTimeStructure);
                    } catch (NullPointerException npe) {
                        // do nothing
                    }

                    if(outFile.exists()) {
                        if(outFile.length() == entry.getSize())
                            continue;
                    }

                    // A write failure is caught per entry, so extraction moves on to the next
                    // entry of the same archive.
                    try (OutputStream out = new FileOutputStream(outFile)) {
                        copyFile(zipInput, out);
                        out.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        Log.d("decompress", "before db");

        databaseHelper.multipleUpdateFileData(updateTimes);

        Log.d("decompress", "after db");

    }

    /**
     * Updates the stored time for the first record that matches the entry in both name
     * (case-sensitive) and server size. The update always goes under FILE_MANAGER_DIRECTORY, not
     * the current folder, and a null list changes nothing.
     */
    private void changeFileUpdateTime(ArchiveEntry entry, ArrayList<FileUpdateTimeStructure> fileUpdateTimes) {
        if(fileUpdateTimes == null)
            return;
        boolean isEntryNameEqual, isEntrySizeEqual;
        String entryFileName = entry.getName();
        long entryFileSize = entry.getSize();
        for(FileUpdateTimeStructure fileUpdateTimeStructure : fileUpdateTimes){
            isEntryNameEqual = entryFileName.equals(fileUpdateTimeStructure.getFileName());
            isEntrySizeEqual = entryFileSize == fileUpdateTimeStructure.getServerFileSize();
            if(isEntryNameEqual & isEntrySizeEqual) {
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                databaseHelper.changeFileUpdateTime(FILE_MANAGER_DIRECTORY, entryFileName,
                        fileUpdateTimeStructure.getServerUpdateTime());
                return;
            }
        }
    }

    /**
     * Case-insensitive lookup of the first record with this name; returns its server update time,
     * or null when none matches.
     */
    private String getServerFileUpdate(String entryFileName, ArrayList<FileUpdateTimeStructure> fileUpdateTimes) {
        for(FileUpdateTimeStructure fileUpdateTimeStructure : fileUpdateTimes){
            if(entryFileName.equalsIgnoreCase(fileUpdateTimeStructure.getFileName()))
                return fileUpdateTimeStructure.getServerUpdateTime();
        }
        return null;
    }

    /**
     * Copies with a 2 KB buffer until read returns -1; neither stream is closed here, so callers
     * own both.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[2048];
        int read;
        while ((read = in.read(buffer)) != -1)
            out.write(buffer, 0, read);
    }

    /**
     * readLine strips line terminators and the lines are joined without separators, so a file
     * holding "a\nb" yields "ab". Returns null for a null or missing file or on a read error; text
     * is decoded with the platform default charset.
     */
    public String getFileContent(File file) {
        if(file == null || !file.exists())
            return null;
        String result = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String buffer;
            while ((buffer = bufferedReader.readLine()) != null)
                result += buffer;
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    public String getFileContent(String fileNameStr) {
        return getFileContent(new File(this.makeUriFromStr(fileNameStr).getPath()));
    }

    /**
     * Overwrites the file with the text in the default charset. A null file or null content does
     * nothing, and IO errors are only printed.
     */
    public void writeFileContent(File file, String fileContent) {
        if(file == null | fileContent == null)
            return;
        try (BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)))) {
            bufferedWriter.write(fileContent);
            bufferedWriter.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * File.list returns null when the resolved path is not a directory or cannot be read.
     */
    public String[] getList(String subFolder) {
        File folder = new File(this.makeUriFromStr(subFolder).getPath());
        return folder.list();
    }

    public String[] getList() {
        return getList("");
    }

}
