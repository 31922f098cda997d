package com.telvozo.sjmediamir.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;

/**
 * Decoding bitmaps no larger than needed, cropping, turning photos upright and drawing QR codes.
 */
public abstract class BitmapTools {

    /**
     * Side of the QR bitmap in pixels; 512 x 512 at 4 bytes per pixel is 1 MB.
     */
    private static final int QR_SIZE = 512;

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight. No pixels are allocated and the call
        // returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Returns null when the file is missing or is not an image.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // the largest power of two that keeps both sides at least as big as required
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // An image no bigger than the request keeps 1. So does a file that failed to decode, as
        // its sizes read -1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Halves are compared so the result is a power of two that keeps both sides at least
            // as large as required. E.g. 4000x3000 for 1000x750: 2000x1500 passes at 1 and at 2,
            // 500 fails at 4, so 4 gives 1000x750.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * The part from x1 to x2 (not included) and from y1 to y2 (not included).
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int x1, int x2, int y1, int y2) {
        // x2 must exceed x1, y2 must exceed y1, and the area must lie inside the bitmap, or
        // createBitmap throws IllegalArgumentException.
        return Bitmap.createBitmap(bitmap, x1, y1, x2 - x1, y2 - y1);
    }

    /**
     * Turns the bitmap as the EXIF orientation of the image file at path says. The bitmap is
     * returned as it is when it is null, when path is no readable file (e.g. a URL) or when no
     * turn is needed.
     */
    public static Bitmap setNormalOrientation(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return bitmap;
        }

        int orientation;
        try {
            // The null check above is needed because a null path is rejected with an exception
            // other than IOException.
            ExifInterface exifInterface = new ExifInterface(path);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Post calls apply in order, rotate first and then mirror; swapping them turns the
                // image the other way.
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                // A normal or unknown orientation returns the same bitmap, with no copy.
                return bitmap;
        }
        // A turn of 90 or 270 swaps width and height in the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A black on white QR code of the text, QR_SIZE pixels square; null when the text does not
     * fit in a QR code.
     */
    public static Bitmap createQrBitmap(String text) {
        BitMatrix bitMatrix;
        try {
            // Empty text makes the writer throw IllegalArgumentException, which this catch does
            // not handle.
            bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        // Uses the matrix's own size, which can exceed QR_SIZE when the code needs more modules
        // than fit.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major: pixel (x, y) sits at y * width + x, matching the stride of width
                // passed to setPixels.
                pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
