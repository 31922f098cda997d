/*
 * Describes one node of a file tree: name, size, update time, directory flag, child nodes and an
 * attached Menu. The string setters accept raw text and keep working when it is malformed.
 * setUpdated rewrites a "dd.MM.yyyy HH:mm:ss" time into a UTC "EEE, dd MMM yyyy HH:mm:ss ZZZ"
 * string. FilesInfo walks these nodes by name to find a file's update time.
 */
package com.telvozo.sjmediamir.models.files_info;

import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.DateFormatter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.TimeZone;

public class FileInfo {
    private String fileName;
    private Long size;
    private String updated;
    private String dirName;
    private boolean isDir = false;
    private ArrayList<FileInfo> innerFiles;
    private Menu menu;

    /**
     * Each node keeps its own formatter, which setUpdated reuses for both parsing and formatting.
     */
    private DateFormatter dateFormatter = new DateFormatter();

    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
    }

    /**
     * Every call adds a trailing slash, so null then "docs" then "img" gives "docs/img/".
     */
    public void concatToDirName(String extra) {
        if (dirName == null) {
            dirName = "";
        }
        dirName += extra + "/";
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        try {
            dateFormatter.setDate(updated, "dd.MM.yyyy HH:mm:ss");
            this.updated = dateFormatter.getDateStr("EEE, dd MMM yyyy HH:mm:ss ZZZ", TimeZone.getTimeZone("UTC"));
        } catch (ParseException e1) {
            // Text that fails to parse is kept unchanged, so getUpdated can return either format.
            this.updated = updated;
        }
    }

    public boolean isDir() {
        return isDir;
    }

    public void setDir(boolean dir) {
        isDir = dir;
    }

    /**
     * Only "true", ignoring case, marks a directory; null or any other text gives false.
     */
    public void setDir(String dir) {
        isDir = "true".equalsIgnoreCase(dir);
    }

    public Long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Null or non-numeric text leaves size null, which keeps "unknown" apart from 0.
     */
    public void setSize(String sizeStr) {
        try {
            size = Long.parseLong(sizeStr);
        } catch (NumberFormatException e) {
            size = null;
        }
    }

    public Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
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
}
