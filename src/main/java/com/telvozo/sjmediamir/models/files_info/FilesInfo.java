/*
 * Serves as the root of a FileInfo tree and looks up a file's update time by its path.
 * getFileUpdate joins the directory and file names with SomeMethods and splits the result on "/".
 * It then descends through innerFiles one segment per level, matching names ignoring case. The
 * update time of the first non-directory match is returned.
 */
package com.telvozo.sjmediamir.models.files_info;

import com.telvozo.sjmediamir.tools.SomeMethods;

import java.util.ArrayList;

public class FilesInfo {
    private ArrayList<FileInfo> innerFiles;
    private String lastUpdated;
    private String lastUpdatedFileName;

    public String getLastUpdatedFileName() {
        return lastUpdatedFileName;
    }

    public void setLastUpdatedFileName(String lastUpdatedFileName) {
        this.lastUpdatedFileName = lastUpdatedFileName;
    }

    public String getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public ArrayList<FileInfo> getInnerFiles() {
        return innerFiles;
    }

    public void setInnerFiles(ArrayList<FileInfo> innerFiles) {
        this.innerFiles = innerFiles;
    }

    public void addInnerFile(FileInfo fileInfo) {
        if (innerFiles == null) {
            innerFiles = new ArrayList<>();
        }
        innerFiles.add(fileInfo);
    }

    public String getFileUpdate(String dirName, String fileName) {
        String fullFileName = SomeMethods.pasteTogetherDirAndFileNames(dirName, fileName);
        if (fullFileName == null) {
            return null;
        }
        // For "docs/img/a.png" the search matches "docs", then "img", then "a.png" at depths 0, 1
        // and 2.
        String[] dirs = fullFileName.split("/");
        return searchInSubDirectory(0, dirs, innerFiles);
    }

    // Walks the tree one path segment per level; any missing level yields null
    private String searchInSubDirectory(int dirHierarchy, String[] dirs, ArrayList<FileInfo> innerFiles) {
        try {
            for (FileInfo fileInfo : innerFiles) {
                if (fileInfo == null) {
                    continue;
                }
                // At each level only the first matching entry is followed, so a later entry with
                // the same name is never searched.
                if (dirs[dirHierarchy].equalsIgnoreCase(fileInfo.getFileName())) {
                    // A file that matches before the path ends still returns its time, so "a/b"
                    // gives a's date when "a" is a file.
                    if (!fileInfo.isDir()) {
                        return fileInfo.getUpdated();
                    }
                    return searchInSubDirectory(dirHierarchy + 1, dirs, fileInfo.getInnerFiles());
                }
            }
            return null;
        } catch (Exception ex) {
            return null;
        }
    }
}
