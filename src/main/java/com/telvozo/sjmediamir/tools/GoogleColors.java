/*
 * Holds a fixed table of ten colour names, each paired with a float and an RGB hex string, in one
 * shared instance created when the class loads. Both lookups match the name ignoring case and fall
 * back to the first entry, red, for an unknown or null name.
 */
package com.telvozo.sjmediamir.tools;

import java.util.ArrayList;

public class GoogleColors {
    //Константы Google Calendar цетов
    public static final String[] COLORS = {"red", "orange", "yellow", "green", "cyan", "azure", "blue", "violet", "magenta", "rose"};
    //синглтон
    private static GoogleColors singleton = new GoogleColors();
    //*****************************************************************************************************************

    //Массив по GoogleColors
    private ArrayList<GoogleColor> googleColors = new ArrayList<>();
    //*****************************************************************************************************************
    private GoogleColors()
    {
        // Entries follow the order of COLORS, and index 0 is the fallback for both lookups; the
        // floats run from 0 to 330.
        googleColors.add(new GoogleColor(COLORS[0], 0f, "F44343"));
        googleColors.add(new GoogleColor(COLORS[1], 30f, "F49B43"));
        googleColors.add(new GoogleColor(COLORS[2], 60f, "F4F444"));
        googleColors.add(new GoogleColor(COLORS[3], 120f, "43F443"));
        googleColors.add(new GoogleColor(COLORS[4], 180f, "46F4F4"));
        googleColors.add(new GoogleColor(COLORS[5], 210f, "439BF4"));
        googleColors.add(new GoogleColor(COLORS[6], 240f, "4343F4"));
        googleColors.add(new GoogleColor(COLORS[7], 270f, "9C44F4"));
        googleColors.add(new GoogleColor(COLORS[8], 300f, "F443F4"));
        googleColors.add(new GoogleColor(COLORS[9], 330f, "F4459C"));
    }

    //*****************************************************************************************************************
    public float getGoogleColor(String colorStr)
    {
        float colorResult;
        // Linear scan of the ten entries; equalsIgnoreCase with null is false, so a null name
        // falls through to the default.
        for (GoogleColor googleColor : googleColors)
        {
            if (googleColor.colorString.equalsIgnoreCase(colorStr))
            {
                colorResult = googleColor.colorFloat;
                return colorResult;
            }
        }
        //назначить первый цвет если НЕТ совпадений
        colorResult = googleColors.get(0).colorFloat;
        return colorResult;
    }

    //*****************************************************************************************************************
    public Integer getIntColor(String colorStr)
    {
        Integer colorInt;
        for (GoogleColor googleColor : googleColors)
        {
            if (googleColor.colorString.equalsIgnoreCase(colorStr))
            {
                // NumberParser subtracts 0x1000000, so "F44343" becomes 0xF44343 - 0x1000000,
                // which as a 32-bit int is 0xFFF44343, the same colour with full alpha.
                colorInt = NumberParser.parseHexadecimal(googleColor.colorHexStr);
                return colorInt;
            }
        }
        //назначить первый цвет если НЕТ совпадений
        colorInt = NumberParser.parseHexadecimal(googleColors.get(0).colorHexStr);
        return colorInt;
    }

    //*****************************************************************************************************************
    private class GoogleColor
    {
        /**
         * Compared case-insensitively by both lookups.
         */
        private String colorString;
        private float colorFloat;
        /**
         * Six hex digits with no prefix and no alpha.
         */
        private String colorHexStr;
        //*****************************************************************************************************************
        public GoogleColor(String colorString, float colorFloat, String colorHexStr) {
            this.colorString = colorString;
            this.colorFloat = colorFloat;
            this.colorHexStr = colorHexStr;
        }
    }

    //*****************************************************************************************************************
    public static GoogleColors getInstance()
    {
        return singleton;
    }
}
