package com.telvozo.sjmediamir.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers used all over the app.
 */
public abstract class SomeMethods {

    public static boolean checkSelfPermissionGranted(Context context, String permission) {
        // Outside an IPC call this checks the app itself; during one, a grant held by the calling
        // process also counts.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view not attached to a window has no token, and then nothing is hidden.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Position of the column in the names array, or -1 when it is not there.
     */
    public static int indexOfColumn(String[] columnNames, String columnName) {
        for (int i = 0; i < columnNames.length; i++) {
            // A null entry in the array throws; a null column name gives -1.
            if (columnNames[i].equals(columnName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * MD5 of the text's UTF-8 bytes as 32 lowercase hex digits.
     */
    public static String md5Hash(String text) {
        // A null text throws.
        return md5Hash(text.getBytes(Charset.forName("UTF-8")));
    }

    public static String md5Hash(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff gives 0..255, so -1 prints as ff; %02x pads to two digits, e.g. 10 as
                // 0a.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new RuntimeException(e);
        }
    }

    public static String notNull(String text) {
        return text == null ? "" : text;
    }

    /**
     * "dir" and "file" give "dir/file"; an empty or null dir gives the file name alone. Returns
     * null when the file name is null.
     */
    public static String pasteTogetherDirAndFileNames(String dirName, String fileName) {
        if (fileName == null) {
            return null;
        }
        if (dirName == null || dirName.length() == 0) {
            return fileName;
        }
        // A dir ending in a slash gets no second one; a leading slash on the file name is kept, so
        // ("a", "/b") gives "a//b".
        if (dirName.endsWith("/")) {
            return dirName + fileName;
        }
        return dirName + "/" + fileName;
    }

    /**
     * Joins dir and file, then splits the result at its last slash: ("xml", "sub/menu.xml") gives
     * {"xml/sub", "menu.xml"}, ("", "output/csv/a.csv") gives {"output/csv", "a.csv"}. A name
     * without a slash gives an empty dir.
     */
    public static String[] fixFileAndDirNames(String dirName, String fileName) {
        // getPath() collapses repeated slashes and drops a trailing one, e.g. "xml//a.xml" becomes
        // "xml/a.xml". A null file name throws here.
        String path = new File(pasteTogetherDirAndFileNames(dirName, fileName)).getPath();
        int slashIndex = path.lastIndexOf('/');
        if (slashIndex < 0) {
            return new String[]{"", path};
        }
        // A path with only a leading slash, e.g. "/a.xml", also gives {"", "a.xml"}.
        return new String[]{path.substring(0, slashIndex), path.substring(slashIndex + 1)};
    }

    /**
     * Joins the elements with commas, e.g. ["007_001", "007_002"] gives "007_001,007_002". A null
     * list gives null.
     */
    public static String pasteTogetherStrListElements(List<String> list) {
        if (list == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            // A null element is written as "null".
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    /**
     * Splits at commas and trims each part; empty parts are left out, so null or "" gives an
     * empty list.
     */
    public static ArrayList<String> splitStringByCommaToStringList(String text) {
        ArrayList<String> list = new ArrayList<>();
        if (text != null) {
            // split drops trailing empty parts and trim removes spaces, so " a, ,b," gives {"a",
            // "b"}.
            for (String part : text.split(",")) {
                part = part.trim();
                if (part.length() > 0) {
                    list.add(part);
                }
            }
        }
        return list;
    }
}
