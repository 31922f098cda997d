/*
 * Shows a gallery's photos as pager pages, each a `SlideShowView` with a description. A page first
 * tries to show its photo from a local file. If that fails, it shows a progress bar and starts an
 * `AsyncUpdateFile` download, then retries when it finishes. One destroyed flag per position stops
 * that callback from updating a page the pager has already torn down.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telvozo.sjmediamir.async_tasks.AsyncUpdateFile;
import com.telvozo.sjmediamir.models.gallery.Gallery;
import com.telvozo.sjmediamir.models.gallery.GalleryPhotoElement;
import com.telvozo.sjmediamir.ui.SlideShowView;
import com.telvozo.sjmediamir.ui.UpdatedImage;

import java.util.ArrayList;

public class GalleryPicturePagerAdapter extends PagerAdapter {

    private Context context;
    private Gallery gallery;
    private ArrayList<GalleryPhotoElement> galleryPhotoElements;
    /**
     * One flag per photo position; true once that position's page has been destroyed.
     */
    private boolean[] areDestroyed;

    public GalleryPicturePagerAdapter(Context context, Gallery gallery) {
        this.context = context;
        this.gallery = gallery;
        galleryPhotoElements = gallery.getGalleryPhotoElements();
        areDestroyed = createDestroyedFlags(galleryPhotoElements);
    }

    /**
     * A null photo list gives null flags. `getCount` is 0 in that case, so the flags are never
     * indexed.
     */
    private boolean[] createDestroyedFlags(ArrayList<GalleryPhotoElement> galleryPhotoElements) {
        boolean[] destroyed;
        if(galleryPhotoElements == null) {
            destroyed = null;
        } else {
            destroyed = new boolean[galleryPhotoElements.size()];
            for(int i = 0; i < galleryPhotoElements.size(); i++) {
                destroyed[i] = false;
            }
        }
        return destroyed;
    }

    @Override
    public int getCount() {
        return galleryPhotoElements != null? galleryPhotoElements.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view != null && view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        SlideShowView imageView = new SlideShowView(context);
        // Cleared whenever the position's page is built again, so later download callbacks for it
        // run.
        areDestroyed[position] = false;
        GalleryPhotoElement photoElement = galleryPhotoElements.get(position);
        final String imageFileName = photoElement.getPhotoUrl();
        final UpdatedImage.From photoFrom = photoElement.getFrom();
        // A false result means the local file could not be shown, so it is fetched into the "pic"
        // directory.
        if(!imageView.setImageFromFile(imageFileName, photoFrom)) {
            imageView.showProgressBar(true);
            AsyncUpdateFile task = new AsyncUpdateFile(context, "pic", imageFileName,
                    (dirName, fileName, date) -> {
                        // Skips all view updates if the page was destroyed while downloading.
                        if (!areDestroyed[position]) {
                            imageView.showProgressBar(false);
                            // If the file still cannot be shown after the download, error text
                            // replaces the progress bar.
                            if(!imageView.setImageFromFile(imageFileName, photoFrom)) {
                                imageView.showErrorText(true);
                            }
                        }
                    });
            task.execute();
        }
        // Any NullPointerException while reading or setting the description is only printed; the
        // page is still added without it.
        try {
            imageView.setDescriptionText(gallery.getGalleryPhotoElements().get(position).getDescription());
        } catch(NullPointerException e) {
            e.printStackTrace();
        }
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Marks the position so a download still running for it leaves the removed view alone.
        areDestroyed[position] = true;
        // Only requests a garbage collection after removing the page; the runtime may ignore it.
        System.gc();
    }

}
