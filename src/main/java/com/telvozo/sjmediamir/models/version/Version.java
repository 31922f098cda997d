/*
 * Stores a dotted version string and compares such strings part by part as integers.
 * toVersionNumbers splits a string on dots and parses each part. compareVersions reads two strings
 * in step and returns one of the EQUALS, LESS or MORE codes.
 */
package com.telvozo.sjmediamir.models.version;

import java.util.Scanner;

public class Version {


    /**
     * Codes returned by compareVersions, read from the first argument's side: LESS means the first
     * version is lower.
     */
    public static final int EQUALS = 0;
    public static final int LESS = 1;
    public static final int MORE = 2;

    public static final int IS_ACTUAL = 0;
    public static final int SHOULD_UPDATE = 1;
    public static final int MUST_UPDATE = 2;


    private String version;


    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer[] getVersionNumbers() {
        return toVersionNumbers(version);
    }


    public static Integer[] toVersionNumbers(String version) {
        Integer[] codes;

        if (version == null) {
            codes = null;
        } else {
            // A part that is not a number is logged and its element stays null, so "1.x.3" gives
            // [1, null, 3].
            String[] codesStr = version.split("\\.");

            codes = new Integer[codesStr.length];
            for (int i = 0; i < codesStr.length; i++) {
                try {
                    codes[i] = Integer.parseInt(codesStr[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return codes;
    }


    public static int compareVersions(String versionName1, String versionName2) {
        int result = EQUALS;
        Scanner scanner1 = new Scanner(versionName1);
        Scanner scanner2 = new Scanner(versionName2);
        scanner1.useDelimiter("\\.");
        scanner2.useDelimiter("\\.");
        // The loop stops when either string runs out of numeric parts or a part differs. For "1.2"
        // against "1.2.5", both first parts and both second parts match, and then the first string
        // runs out.
        while (scanner1.hasNextInt() && scanner2.hasNextInt()) {
            int code1 = scanner1.nextInt();
            int code2 = scanner2.nextInt();
            if (code1 < code2) {
                result = LESS;
                break;
            }
            if (code1 > code2) {
                result = MORE;
                break;
            }
        }
        // With all shared parts equal, the string with more numeric parts is treated as newer, so
        // the "1.2" against "1.2.5" case gives LESS.
        if (result == EQUALS) {
            if (scanner1.hasNextInt()) {
                result = MORE;
            } else if (scanner2.hasNextInt()) {
                result = LESS;
            }
        }
        return result;
    }

}
