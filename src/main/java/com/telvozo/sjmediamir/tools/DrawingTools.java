/*
 * Builds text color state lists and image drawables for menu items. Images are loaded by name from
 * the "pic" folder, which FileManager resolves under the app's external files directory.
 */
package com.telvozo.sjmediamir.tools;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.telvozo.sjmediamir.models.menu.Item;

import java.io.File;

public class DrawingTools {

    private Context context;

    public DrawingTools(Context context) {
        this.context = context;
    }

    /**
     * ColorStateList picks the first matching state set, so the pressed entry must come before the
     * empty catch-all set. A null color yields null, and a null highlight reuses the base color.
     */
    public ColorStateList getCanPressedColorStateList(Integer color, Integer highlightedColor) {
        ColorStateList colorStateList;
        if (color == null)
            colorStateList = null;
        else {
            if (highlightedColor == null) highlightedColor = color;
            int[][] states = new int[][]{
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}};
            int[] colors = new int[]{highlightedColor, color};
            colorStateList = new ColorStateList(states, colors);
        }
        return colorStateList;
    }

    public ColorStateList getCanPressedColorStateList(Item item) {
        return getCanPressedColorStateList(item.getTextColor(), item.getTextColorHover());
    }

    /**
     * Returns null for a null name or when Drawable.createFromPath cannot decode the file.
     */
    public Drawable getDrawableFromPics(String fileNameStr) {
        Drawable drawable = null;
        if(fileNameStr != null) {
            FileManager fm = new FileManager(context, "pic");
            String pathStr = fm.makeUriFromStr(fileNameStr).getPath();
            if(pathStr != null)
                drawable = Drawable.createFromPath(pathStr);
        }
        return drawable;
    }

    /**
     * Resolves the name to a path under the "pic" folder and passes it with both sizes to
     * BitmapTools.decodeSampledBitmapFromFile; a null name gives null.
     */
    public Bitmap getCroppedBitmapFromPics(String fileNameStr, int sourceWidth, int sourceHeight) {
        if(fileNameStr == null)
            return null;

        FileManager fm = new FileManager(context, "pic");
        String pathStr = fm.makeUriFromStr(fileNameStr).getPath();

        return BitmapTools.decodeSampledBitmapFromFile(pathStr, sourceWidth, sourceHeight);
    }

    /**
     * Crops the image around its horizontal centre to the required aspect ratio and keeps its full
     * height; requiredHeight must be nonzero. For a 1000x500 image and 400x300 required, the width
     * becomes 500*400/300 = 666 and the column span runs from 167 to 833. Images too narrow for
     * the ratio come back uncropped through getDrawableFromPics, and a missing file gives null.
     */
    public Drawable getCentralCroppedDrawable(String imageFileNameStr, int requiredWidth, int requiredHeight) {
        Drawable drawable = null;
        FileManager fm = new FileManager(context, "pic");
        Uri fileUri = fm.makeUriFromStr(imageFileNameStr);
        if (fileUri != null) {
            File imageFile = new File(fileUri.getPath());
            if (imageFile.exists()) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), imageFile.getPath());
                Bitmap imageFileBitmap = bitmapDrawable.getBitmap();
                if (imageFileBitmap != null) {
                    int oldHeight = imageFileBitmap.getHeight();
                    int oldWidth = imageFileBitmap.getWidth();
                    int widthForViewDimensions = oldHeight * requiredWidth / requiredHeight;
                    if (oldWidth >= widthForViewDimensions) {
                        Bitmap croppedImageFileBitmap = BitmapTools.getCroppedBitmap(imageFileBitmap, (oldWidth - widthForViewDimensions) / 2, (oldWidth + widthForViewDimensions) / 2, 0, oldHeight);
                        drawable = new BitmapDrawable(context.getResources(), croppedImageFileBitmap);
                    } else {
                        drawable = getDrawableFromPics(imageFileNameStr);
                    }
                }
            }
        }
        return drawable;
    }

}
