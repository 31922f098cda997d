package com.telvozo.sjmediamir.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.abhi.barcode.frag.libv2.BarcodeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowVideoView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's media devices for the start and the tests: a camera app, a gallery app with the
 * media store behind it, the barcode scanner's camera and the video decoder.
 * <ul>
 * <li>"&lt;photo&gt;": the camera app takes a picture for the activity's pending capture request
 * and hands it back: written to EXTRA_OUTPUT when the request names a file, else only as a small
 * picture in the result's "data" extra, as Android's camera apps do</li>
 * <li>"&lt;pick&gt;": the gallery app returns a picture of the media store for a pending
 * GET_CONTENT request</li>
 * <li>"&lt;scan TEXT&gt;": a QR code with TEXT is held in front of the resumed barcode scanner</li>
 * </ul>
 * The decoder reads the MP4 header of each video given to a VideoView (a file or an http address)
 * and reports it prepared with its duration, or an error.
 */
public final class MediaDevices {

    /**
     * These components give the implicit capture and pick intents an activity to resolve to.
     */
    private static final ComponentName CAMERA = new ComponentName("com.example.camera", "com.example.camera.Capture");
    private static final ComponentName GALLERY = new ComponentName("com.example.gallery", "com.example.gallery.Pick");

    /**
     * This maps each view to the last uri it was given. A view is reported once per new video, and
     * weak keys let views of finished activities go.
     */
    private static final Map<VideoView, String> decoded = new WeakHashMap<>();
    /**
     * Not reset by install(), so picture names keep rising across tests (IMG_1.jpg, IMG_2.jpg, and
     * so on) and never reuse a file in this JVM.
     */
    private static int pictures;

    private MediaDevices() {
    }

    /** Puts a camera, a camera app, a gallery app and the media store on the device. */
    public static void install() {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(packageManager).addActivityIfNotPresent(CAMERA);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // Implicit intents passed to startActivity only match filters that carry CATEGORY_DEFAULT.
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packageManager).addIntentFilterForActivity(CAMERA, capture);
        shadowOf(packageManager).addActivityIfNotPresent(GALLERY);
        IntentFilter pick = new IntentFilter(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pick.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(packageManager).addIntentFilterForActivity(GALLERY, pick);
        MediaStoreProvider provider = new MediaStoreProvider();
        // attachInfo sets the context and runs onCreate. The provider has to be attached before it
        // is registered.
        provider.attachInfo(RuntimeEnvironment.getApplication(), null);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, provider);
        // Each install starts with no video decoded, so a new run reports its videos again.
        decoded.clear();
    }

    /** Does what a device tap asks; false when the text is no device tap. */
    public static boolean handIn(Activity activity, String text) throws IOException {
        if ("<photo>".equals(text)) {
            takePhoto(activity);
        } else if ("<pick>".equals(text)) {
            pickPicture(activity);
        } else if (text.startsWith("<scan ") && text.endsWith(">")) {
            // 6 is the length of "<scan ". "<scan ABC>" scans "ABC".
            if (!BarcodeFragment.scan(text.substring(6, text.length() - 1), BarcodeFormat.QR_CODE))
                throw new IllegalStateException("No scanner is reading");
        } else {
            return false;
        }
        return true;
    }

    /** Reads the QR code shown in the bitmap, as the scanner's camera would from a screen. */
    public static String readQrCode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // The stride equals the width, so the pixel rows lie back to back in the array.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        LuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // If no QR code is found, the reader throws instead of returning.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }

    /** The camera app: answers the activity's pending capture request with a new picture. */
    public static void takePhoto(Activity activity) throws IOException {
        ShadowActivity.IntentForResult request = nextRequest(activity, MediaStore.ACTION_IMAGE_CAPTURE);
        // A request that names a file gets the picture there and a null result intent. It then has
        // to read the file it named itself.
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Intent result = null;
        if (output != null) {
            writePicture(new File(output.getPath()), Color.rgb(200, 120, 40));
        } else {
            // Without a file, only a 160x120 picture is returned, in the "data" extra.
            result = new Intent().putExtra("data", Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888));
        }
        // Passing the request's own intent makes the result go to that request's request code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    /** The gallery app: answers the activity's pending GET_CONTENT request with a stored picture. */
    public static void pickPicture(Activity activity) throws IOException {
        ShadowActivity.IntentForResult request = nextRequest(activity, Intent.ACTION_GET_CONTENT);
        Uri picture = storePicture(Color.rgb(60, 90, 200));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
    }

    private static ShadowActivity.IntentForResult nextRequest(Activity activity, String action) {
        ShadowActivity.IntentForResult request;
        // Requests for other actions are taken off the queue and dropped. If none matches, this
        // throws.
        while ((request = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (action.equals(request.intent.getAction()))
                return request;
        }
        throw new IllegalStateException(activity.getClass().getSimpleName() + " asked for no " + action);
    }

    // a picture file in the public Pictures folder, entered in the media store
    private static Uri storePicture(int color) throws IOException {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File file = new File(folder, "IMG_" + (++pictures) + ".jpg");
        writePicture(file, color);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        // The date taken is set to now, which keeps the newest picture first in the store's order.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        // The insert goes to the MediaStoreProvider registered by install(), so install() must run
        // first.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static void writePicture(File file, int color) throws IOException {
        // The picture is 320x240 with a white circle of radius 60 at its centre (160, 120), over
        // the given colour.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawCircle(160, 120, 60, paint);
        // The Pictures or output folder may not exist yet on a fresh device.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * The video decoder: each VideoView of the activity given a new video reports it prepared, or
     * an error when the video can't be read.
     */
    public static void decodeVideos(Activity activity) {
        List<VideoView> videoViews = new ArrayList<>();
        findVideoViews(activity.getWindow().getDecorView(), videoViews);
        for (VideoView videoView : videoViews) {
            ShadowVideoView shadow = Shadow.extract(videoView);
            String uri = shadow.getVideoURIString();
            // A view with no video, or whose uri was already reported, is skipped. A new uri on
            // the same view is reported again.
            if (uri == null || uri.equals(decoded.get(videoView)))
                continue;
            // The uri is recorded before reading, so an unreadable video reports its error only
            // once.
            decoded.put(videoView, uri);
            int duration = readDuration(uri);
            if (duration < 0) {
                if (shadow.getOnErrorListener() != null)
                    shadow.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            } else {
                // The duration is set before onPrepared, so the listener already sees it through
                // getDuration().
                shadow.setDuration(duration);
                if (shadow.getOnPreparedListener() != null)
                    shadow.getOnPreparedListener().onPrepared(null);
            }
        }
    }

    private static void findVideoViews(View view, List<VideoView> found) {
        if (view instanceof VideoView)
            found.add((VideoView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                findVideoViews(((ViewGroup) view).getChildAt(i), found);
    }

    /** The duration in milliseconds from the MP4's movie header; -1 when there is none. */
    static int readDuration(String uri) {
        Uri parsed = Uri.parse(uri);
        try {
            if ("http".equals(parsed.getScheme()) || "https".equals(parsed.getScheme())) {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                try {
                    // Any status but 200, redirects included, counts as unreadable.
                    if (connection.getResponseCode() != 200)
                        return -1;
                    return readDuration(connection.getInputStream());
                } finally {
                    connection.disconnect();
                }
            }
            try (InputStream in = new FileInputStream(parsed.getPath())) {
                return readDuration(in);
            }
        } catch (IOException e) {
            return -1;
        }
    }

    // walks the top-level boxes to moov, then its boxes to mvhd
    private static int readDuration(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        boolean inMoov = false;
        while (true) {
            // A box size is an unsigned 32-bit big-endian value. Sizes 0 and 1 (box to end of
            // file, 64-bit size) are below 8 and give -1.
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String name = new String(type, "US-ASCII");
            if (size < 8)
                return -1;
            // The children of moov start right after its 8-byte header. Entering moov therefore
            // skips nothing, and the loop goes on with its children.
            if (name.equals("moov") && !inMoov) {
                inMoov = true;
            } else if (name.equals("mvhd") && inMoov) {
                // The top byte of the version-and-flags word is the version.
                int version = in.readInt() >>> 24;
                // This skips the creation and modification times: 4 bytes each in version 0, 8
                // bytes each in version 1.
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                // For example, timescale 1000 and duration 95000 give 95000 ms, and so do
                // timescale 600 and duration 57000. A zero timescale gives -1 rather than dividing
                // by zero.
                return timescale == 0 ? -1 : (int) (duration * 1000 / timescale);
            } else {
                in.skipBytes((int) (size - 8));
            }
        }
    }

    /** The media store's images table: rows inserted by the camera and gallery apps. */
    public static class MediaStoreProvider extends ContentProvider {

        private static final String[] COLUMNS = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN
        };
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Ids count from 1 in insert order. Row i holds id, path, bucket and date taken,
            // matching COLUMNS.
            long id = rows.size() + 1;
            rows.add(new Object[] {id, values.getAsString(COLUMNS[1]), values.getAsString(COLUMNS[2]),
                    values.getAsLong(COLUMNS[3])});
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // A null projection means all four columns.
            String[] columns = projection != null ? projection : COLUMNS;
            MatrixCursor cursor = new MatrixCursor(columns);
            // The table uri lists every row. Any other uri must end in a numeric id, which selects
            // that row alone.
            long id = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? -1 : ContentUris.parseId(uri);
            // newest first, as the gallery asks by date taken
            for (int i = rows.size() - 1; i >= 0; i--) {
                Object[] row = rows.get(i);
                if (id != -1 && id != (Long) row[0])
                    continue;
                Object[] values = new Object[columns.length];
                // A requested column that isn't in COLUMNS stays null.
                for (int c = 0; c < columns.length; c++)
                    for (int k = 0; k < COLUMNS.length; k++)
                        if (COLUMNS[k].equals(columns[c]))
                            values[c] = row[k];
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG.
            return "image/jpeg";
        }

        // by the path: "_data=?"
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int before = rows.size();
            // The selection is ignored. selectionArgs must hold the path first, or this throws.
            rows.removeIf(row -> selectionArgs[0].equals(row[1]));
            return before - rows.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
