/*
 * Shows a gallery read from an XML file as a page-by-page picture pager and, unless it is
 * slideshow only, a list of preview rows. A gallery of type from_storage fills its photos from the
 * device's MediaStore, newest first. onFileUpdate builds everything and caches the Gallery, and
 * reload clears the loaded images and runs onFileUpdate again after a rotation or a successful
 * photo-info result. Tapping a preview either opens the pager at that picture or launches the
 * gallery's photo-info item for it, and Back on the pager returns to the previews.
 */
package com.telvozo.sjmediamir;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvozo.sjmediamir.adapters.GalleryPicturePagerAdapter;
import com.telvozo.sjmediamir.adapters.GalleryPreviewsListAdapter;
import com.telvozo.sjmediamir.listeners.IFileUpdateListener;
import com.telvozo.sjmediamir.listeners.PseudoIndexedOnClickListener;
import com.telvozo.sjmediamir.models.gallery.Gallery;
import com.telvozo.sjmediamir.models.gallery.GalleryPhotoElement;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.XmlReader;
import com.telvozo.sjmediamir.ui.UpdatedImage;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;
import com.telvozo.sjmediamir.ui.activities.ActionBarActivity;

import java.util.ArrayList;
import java.util.Date;

public class GalleryActivity extends ActionBarActivity implements IFileUpdateListener {

    private static final int PHOTO_INFO_REQUEST_CODE = 0;
    private static final String[] PHOTO_CURSOR_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private Gallery gallery;
    private ListView previewList;
    private ViewPager picturePager;
    private LinearLayout bottomLine;

    /**
     * Taken from the gallery on each onFileUpdate; it decides whether Back leaves the screen or
     * only hides the pager.
     */
    private boolean isOnlySlideShow = false;
    /**
     * Default until a gallery loads, then replaced by the gallery's images-per-row value for the
     * preview adapter.
     */
    private int imagesInLine = 3;
    /**
     * Kept across reloads, so after a rotation the new pager opens on the page last selected; for
     * example, viewing page 4 and rotating reopens page 4.
     */
    private int selectedPageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        bottomLine = (LinearLayout) findViewById(R.id.bottom_line);
        picturePager = (ViewPager) findViewById(R.id.slider);
        previewList = (ListView) findViewById(R.id.gallery_previews);
        // The bottom line stays visible while loading and is hidden at the end of onFileUpdate.
        bottomLine.setVisibility(View.VISIBLE);

        updateScreenRootXml(this);
        // Turns on hardware acceleration for this window only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }

    @Override
    public void onFileUpdate(String dirName, String fileName, Date lastCheckDate) {
        // The directory and check date are not used; only the file name matters.
        onFileUpdate(fileName);
    }

    public void onFileUpdate(String fileName) {
        gallery = getGalleryStructure(fileName);
        if (gallery != null) {
            if ("from_storage".equalsIgnoreCase(gallery.getType())) {
                // The gallery is cached, so the photo list is replaced with an empty one before
                // refilling; without this a reload would add the device photos twice.
                gallery.setGalleryPhotoElements(new ArrayList<>());

                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        PHOTO_CURSOR_PROJECTION, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    GalleryPhotoElement galleryPhotoElement = new GalleryPhotoElement();
                    galleryPhotoElement.setPhotoUrl(cursor.getString(0));
                    galleryPhotoElement.setFrom(UpdatedImage.From.FROM_STORAGE);

                    gallery.addPhotoElement(galleryPhotoElement);

                    cursor.moveToNext();
                }
                cursor.close();
            }

            picturePager.setAdapter(new GalleryPicturePagerAdapter(this, gallery));
            picturePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    selectedPageIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            isOnlySlideShow = gallery.isOnlySlideShow();
            imagesInLine = gallery.getImagesInLine();

            // Jumps without animation to the page kept from before the reload.
            picturePager.setCurrentItem(selectedPageIndex, false);

            if (isOnlySlideShow) {
                showPicturePager(true);
            } else {
                // Previews are the first view for non-slideshow galleries; the pager opens only
                // when a preview is tapped.
                configurePreviews(gallery.getGalleryPhotoElements());
            }
        } else {
            // Missing gallery structure shows a retry error, and the loading line is still hidden
            // below.
            new UserInterfaceHelper(this).showErrorDialog(getString(R.string.error_cant_download_please_repeat));
        }

        bottomLine.setVisibility(View.GONE);
    }

    private Gallery getGalleryStructure(String fileName) {
        // Reads the XML only on the first call; later reloads reuse the same Gallery object.
        if (gallery == null) {
            gallery = new XmlReader(this).getGalleryStructure(fileName);
        }

        return gallery;
    }

    private void configurePreviews(final ArrayList<GalleryPhotoElement> galleryPhotoElements) {
        GalleryPreviewsListAdapter previewsListAdapter = new GalleryPreviewsListAdapter(this, galleryPhotoElements, imagesInLine);

        // The same Bundle is given to the listener and read in the lambda, which gets the tapped
        // index from it under INDEX_KEY.
        final Bundle indexBundle = new Bundle();

        previewsListAdapter.setItemOnClickListener(new PseudoIndexedOnClickListener(
                indexBundle,
                (View view) -> {
                    int index = indexBundle.getInt(PseudoIndexedOnClickListener.INDEX_KEY);
                    Item associatedItem = gallery.getAssociatedItem();

                    // With no associated item the tap opens the pager at the tapped picture; with
                    // a photo-info item it launches that item for the photo's URL instead.
                    if (associatedItem == null) {
                        picturePager.setCurrentItem(index, false);
                        showPicturePager(true);

                    // photo info item type
                    } else if (associatedItem.getType() == Item.TYPE_PHOTO_INFO) {
                        // Sets the shared associated item's URL to the tapped photo before
                        // launching it, so each tap overwrites the URL of the previous one.
                        associatedItem.setUrl(galleryPhotoElements.get(index).getPhotoUrl());

                        new OnClickHelper(this, associatedItem).setRequestCode(PHOTO_INFO_REQUEST_CODE).doListenerActions();
                    }
                }));

        previewList.setAdapter(previewsListAdapter);
        previewList.setDividerHeight(0);
        // Images in recycled rows are cleared so reused rows do not keep the old pictures.
        previewList.setRecyclerListener((View view) -> {
            if (view instanceof ViewGroup) {
                new UserInterfaceHelper(this).recursiveClearUpdatedImages((ViewGroup) view);
            }
        });
    }

    private void showPicturePager(boolean show) {
        // Acts only when both views exist, and always shows exactly one of them.
        if (!(picturePager == null | previewList == null)) {
            picturePager.setVisibility(show ? View.VISIBLE : View.GONE);
            previewList.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful photo-info result reloads the gallery so the changes show.
        if (requestCode == PHOTO_INFO_REQUEST_CODE & resultCode == RESULT_OK) {
            reload();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads for the new configuration, for example a new screen width for the preview rows.
        reload();
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen for slideshow-only galleries or when the previews are showing;
        // otherwise Back just hides the pager.
        if (isOnlySlideShow || picturePager.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        } else {
            showPicturePager(false);
        }
    }

    private void reload() {
        UserInterfaceHelper userInterfaceHelper = new UserInterfaceHelper(this);
        // Clears the loaded images in both views before onFileUpdate sets new adapters.
        userInterfaceHelper.recursiveClearUpdatedImages(previewList);
        userInterfaceHelper.recursiveClearUpdatedImages(picturePager);
        onFileUpdate(getFileNameByIntent());
    }
}
