package com.telvozo.sjmediamir.tools;

import android.content.Context;

/**
 * Values shared by the file sync: which storage is used and where the app's files are kept in it.
 */
public abstract class Constants {

    /**
     * Folder with the licence files of all apps, beside the apps' own folders.
     */
    public static final String LICENSES_DIR_NAME = "licenses";

    /**
     * Files are kept on the app server unless the System property "sjmediamir.useDropbox" is
     * "true".
     */
    private static final boolean USE_DROPBOX = false;
    private static final String USE_DROPBOX_PROPERTY = "sjmediamir.useDropbox";

    /**
     * Read on every call, so a change to the property takes effect on the next call; only "true",
     * in any case, selects Dropbox.
     */
    public static boolean isUseDropbox() {
        return Boolean.parseBoolean(System.getProperty(USE_DROPBOX_PROPERTY, String.valueOf(USE_DROPBOX)));
    }

    /**
     * The app's folder in the storage, named after the last part of the package name, with a
     * slash on each side, e.g. "/sjmediamir/".
     */
    public static String getUserDropBoxDirName(Context context) {
        String packageName = context.getPackageName();
        // Without a dot, lastIndexOf gives -1 and the whole package name is used.
        return "/" + packageName.substring(packageName.lastIndexOf('.') + 1) + "/";
    }
}
