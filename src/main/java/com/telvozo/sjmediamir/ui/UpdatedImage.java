/*
 * Displays an image with an optional progress bar, decoding the bitmap off the UI thread either
 * from a storage path or from files kept under the "pic" directory and refreshed from a server.
 * `setImageBitmapFromFile` runs an `AsyncTask` on the shared thread pool. For server images it
 * reads the file's local flag from `AllUpdateTimesStore` to choose between a cached bitmap and a
 * local file, and optionally corrects orientation. On the UI thread it notifies the listener,
 * shows the bitmap and may call `update`, which downloads through `AsyncUpdateFile` and reloads
 * the image when done. Settings such as `from`, the orientation flag, the listener and the error
 * image are read by these background steps and callbacks, so they should be set before loading.
 */
package com.telvozo.sjmediamir.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.async_tasks.AsyncUpdateFile;
import com.telvozo.sjmediamir.async_tasks.ThreadPoolManager;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.models.FileUpdateTimeStructure;
import com.telvozo.sjmediamir.tools.BitmapTools;
import com.telvozo.sjmediamir.tools.FileManager;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.tools.server.ServerApiHelper;
import com.telvozo.sjmediamir.tools.stores.AllUpdateTimesStore;
import com.telvozo.sjmediamir.tools.stores.CacheHelper;

import java.util.Date;

public class UpdatedImage extends LinearLayout {

    /**
     * `FROM_STORAGE` treats the file name as a path to decode directly; `FROM_SERVER` resolves it
     * inside the "pic" cache or file directory.
     */
    public enum From {FROM_SERVER, FROM_STORAGE}

    private ImageView image;
    private ProgressBar progressBar;
    /**
     * Stays null when the context is not an `Activity`; `update` then never reloads the image
     * after a download.
     */
    private Activity activity;
    /**
     * `update` starts a download only while this is null, and nothing here resets it, so each
     * instance starts at most one download.
     */
    private AsyncUpdateFile asyncUpdateFile;
    private AsyncTask asyncSetImage;
    private ScreenSizeCalculator screenSizeCalculator;
    private From from = From.FROM_SERVER;
    /**
     * -1 means no error image is configured.
     */
    private int errorImageResId = -1;
    private boolean isShowProgressBar = false;
    private boolean isNeedToFixOrientation = true;
    private UpdatedImageListener updatedImageListener;

    public UpdatedImage(Context context) {
        super(context);

        // In the layout editor `init` is skipped, so the child views and the calculator remain
        // null there.
        if(!isInEditMode())
            init(context);
    }

    public UpdatedImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode())
            init(context);
    }

    public UpdatedImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if(!isInEditMode())
            init(context);
    }

    private void init(Context context) {

        inflate(getContext(), R.layout.element_updated_image, this);

        screenSizeCalculator = new ScreenSizeCalculator(getContext());
        image = (ImageView) findViewById(R.id.image);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        try{
            // A non-`Activity` context makes the cast throw `ClassCastException`, which is caught,
            // leaving `activity` null.
            activity = (Activity)context;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public From getFrom() {
        return from;
    }

    public void setFrom(From from) {
        this.from = from;
    }

    public void setUpdatedImageListener(UpdatedImageListener updatedImageListener) {
        this.updatedImageListener = updatedImageListener;
    }

    public void setShowProgressBar(boolean isShowProgressBar) {
        this.isShowProgressBar = isShowProgressBar;
    }

    public void setNeedToFixOrientation(boolean isNeedToFixOrientation) {
        this.isNeedToFixOrientation = isNeedToFixOrientation;
    }

    public void setImageBitmapFromFile(final String fileName,
                                       final int width, final int height,
                                       final boolean shouldUpdate) {

        if (fileName != null) {

            // The lowercased name is used for the update-time lookup, the cache and the download;
            // the original name is used for the server URL and the local file path.
            final String lowerCaseFileName = fileName.toLowerCase();

            asyncSetImage = new AsyncTask<Void, Void, Bitmap>() {

                // Held in the task so `onPostExecute` can see which branch ran; it stays 0 for
                // storage images or when no update-time record exists.
                int local = 0;

                @Override
                protected Bitmap doInBackground(Void... params) {
                    Bitmap bitmap = null;
                    String filePath = fileName;
                    switch (from) {

                        case FROM_STORAGE:
                            bitmap = BitmapTools.decodeSampledBitmapFromFile(fileName, width, height);
                            break;

                        case FROM_SERVER:

                            FileUpdateTimeStructure
                                    fileUpdateTime = AllUpdateTimesStore.getInstance(getContext())
                                    .getFileUpdateTime("pic/" + lowerCaseFileName);
                            if (fileUpdateTime != null) {
                                local = fileUpdateTime.getLocal();
                            }

                            // 0 loads the cached copy and records the server URL as the path; any
                            // other value decodes the file from the "pic" directory and records
                            // its local path.
                            switch (local) {

                                case 0:
                                    Log.d("updated image", "from cache: " + lowerCaseFileName);

                                    bitmap = new CacheHelper().getCachedBitmapFromUrl(getContext(), "pic",
                                            lowerCaseFileName, width, height);

                                    filePath = new ServerApiHelper(getContext()).getFileServerUrl("pic", fileName);

                                    break;
                                default:
                                    bitmap = createBitmap(getContext(), fileName, from, width, height);

                                    filePath = new FileManager(getContext(), "pic")
                                            .makeUriFromStr(fileName).getPath();
                                    break;

                            }
                            break;
                    }

                    // `filePath` is the storage path, the server URL or the local file path,
                    // depending on which branch produced the bitmap.
                    if (isNeedToFixOrientation) {
                        bitmap = BitmapTools.setNormalOrientation(bitmap, filePath);
                    }

                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);

                    // The listener receives the bitmap, possibly null, before it is put into the
                    // `ImageView`.
                    if (updatedImageListener != null) {
                        updatedImageListener.onGetBitmap(bitmap);
                    }

                    if (bitmap != null) {
                        image.setImageBitmap(bitmap);
                        hideProgressBar();
                    } else {
                        showProgressBar();
                    }

                    hideProgressBar();

                    // A download starts only for server images with a nonzero local flag and
                    // `shouldUpdate` set; for example, the one-argument overload passes true, so a
                    // file whose flag is 1 is shown and then refreshed.
                    if (local != 0
                            & shouldUpdate
                            & from != From.FROM_STORAGE) {
                        update(lowerCaseFileName, width, height);
                    } else {
                        hideProgressBar();
                    }

                    if (updatedImageListener != null) {
                        updatedImageListener.onSetImage();
                    }
                }

            }.executeOnExecutor(ThreadPoolManager.getInstance().getThreadPoolExecutor());

        } else {
            hideProgressBar();
        }
    }

    /**
     * The shorter overloads default `shouldUpdate` to true and size the decode to the screen's
     * width and height.
     */
    public void setImageBitmapFromFile(String fileName, int width, int height) {
        setImageBitmapFromFile(fileName, width, height, true);
    }

    public void setImageBitmapFromFile(String fileName, boolean shouldUpdate) {
        setImageBitmapFromFile(fileName, screenSizeCalculator.getScreenWidth(), screenSizeCalculator.getScreenHeight(), shouldUpdate);
    }

    public void setImageBitmapFromFile(String fileName) {
        setImageBitmapFromFile(fileName, screenSizeCalculator.getScreenWidth(),
                screenSizeCalculator.getScreenHeight(), true);
    }

    public void setImageFromResources(int resId) {
        hideProgressBar();
        image.setImageResource(resId);
    }

    private void showProgressBar() {
        if (isShowProgressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Ignored for storage images and once a download task exists. On completion it reloads through
     * the three-argument overload; that reload's own update call is skipped because
     * `asyncUpdateFile` is already set.
     */
    public void update(final String fileName, final int width, final int height) {

        if (asyncUpdateFile == null
                & from != From.FROM_STORAGE) {
            asyncUpdateFile = new AsyncUpdateFile(getContext(),
                    "pic",
                    fileName, new IFileUpdateListener() {
                @Override
                public void onFileUpdate(String dirName, final String fileName, Date updateTime) {
                    hideProgressBar();

                    // Skips the reload when there is no `Activity` or it is finishing, so no
                    // decode starts for a closing screen.
                    if (activity != null && !activity.isFinishing()) {
                        setImageBitmapFromFile(fileName, width, height);
                        // `hasImage` is checked right after the reload task has been started,
                        // while that decode is still running, so it reflects the drawable
                        // currently shown.
                        if (errorImageResId != -1 && !hasImage()) {
                            setImageFromResources(errorImageResId);
                        }
                    }
                }
            });
            asyncUpdateFile.execute();
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        image.setScaleType(scaleType);
    }

    /**
     * An overload taking `Integer` that ignores null; a call with a primitive int resolves to
     * `View`'s own `setBackgroundColor(int)` instead.
     */
    public void setBackgroundColor(Integer color) {
        if (color != null) {
            super.setBackgroundColor(color);
        }
    }

    public void setErrorImageResId(int errorImageResId) {
        this.errorImageResId = errorImageResId;
    }

    /**
     * Cancelling with false lets a running background step finish, but `AsyncTask` then skips
     * `onPostExecute`; a load that has not started running yet is not cancelled here.
     */
    public void cleanImage() {
        if (asyncUpdateFile != null) asyncUpdateFile.cancel(false);
        if (asyncSetImage != null && asyncSetImage.getStatus() == AsyncTask.Status.RUNNING) {
            asyncSetImage.cancel(false);
        }
        image.setImageBitmap(null);
    }

    public boolean hasImage() {
        return image.getDrawable() != null;
    }

    public static Bitmap createBitmap(Context context, String fileName, From from, int width, int height) {

        Uri fileUri = null;
        switch (from) {

            case FROM_STORAGE:
                fileUri = Uri.parse("file://" + fileName);
                break;

            case FROM_SERVER:
                fileUri = new FileManager(context, "pic").makeUriFromStr(fileName);
                break;
        }

        return (fileUri != null) ? BitmapTools.decodeSampledBitmapFromFile(fileUri.getPath(), width, height) : null;
    }

    /**
     * `onGetBitmap` fires before the image is displayed and `onSetImage` after display and any
     * update has been started.
     */
    public interface UpdatedImageListener {
        void onSetImage();
        void onGetBitmap(Bitmap bitmap);
    }
}
