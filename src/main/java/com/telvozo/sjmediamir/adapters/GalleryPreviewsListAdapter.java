/*
 * Shows a flat list of gallery photos as rows of a fixed number of previews, with one horizontal
 * LinearLayout per row. The constructor fixes one cell size for every row: the width is a screen
 * dimension split by imagesInLine, and the height is two thirds of that width. Row positions map
 * to photo indices as imagesInLine*row + column, and getCount, getItem and getView all use that
 * same arithmetic. Clicks go through one shared PseudoIndexedOnClickListener: a touch stores the
 * photo index in it, and then its click listener runs.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.telvozo.sjmediamir.listeners.PseudoIndexedOnClickListener;
import com.telvozo.sjmediamir.models.gallery.GalleryPhotoElement;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.ui.GalleryPreview;

import java.util.ArrayList;

public class GalleryPreviewsListAdapter extends BaseAdapter {

    private static final float ASPECT_RATIO = 0.6666667f;

    private Context context;
    private int imageWidth;
    private int imageHeight;
    private ArrayList<GalleryPhotoElement> galleryPhotoElements;
    private int imagesInLine;
    private PseudoIndexedOnClickListener pseudoOnClickListener;

    public GalleryPreviewsListAdapter(Context context, ArrayList<GalleryPhotoElement> galleryPhotoElements,
                                      int imagesInLine) {
        this.context = context;
        this.galleryPhotoElements = galleryPhotoElements;
        this.imagesInLine = imagesInLine;
        this.imageWidth = getImageWidth();
        // Example: a 1080 px wide portrait screen with 3 per line gives a width of 360 and a
        // height of round(240.0) = 240.
        this.imageHeight = Math.round(imageWidth * ASPECT_RATIO);
    }

    /**
     * Set this before rows are built. getView attaches the click listener only when this field is
     * already non-null, while the touch handler reads the field at touch time.
     */
    public void setItemOnClickListener(PseudoIndexedOnClickListener pseudoOnClickListener) {
        this.pseudoOnClickListener = pseudoOnClickListener;
    }

    @Override
    public int getCount() {
        int result = 0;
        boolean allArraysAreEmpty = (galleryPhotoElements == null) | (imagesInLine <= 0);
        if(!allArraysAreEmpty) {
            // Ceiling division of photos by row length: 7 photos with 3 per line give 7/3 = 2 full
            // rows plus 1 for the remainder, so 3 rows.
            result = galleryPhotoElements.size()/imagesInLine + ((galleryPhotoElements.size()%imagesInLine <= 0) ? 0 : 1);
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        // The position is a row index, so the row's photos are returned.
        return galleryPhotoElements.subList(imagesInLine * position,
                Math.min(imagesInLine * (position + 1), galleryPhotoElements.size()));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LinearLayout linearLayout;
        if(convertView == null) {
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            convertView = linearLayout;
        } else {
            linearLayout = (LinearLayout) convertView;
        }
        // A recycled row still holds its previous previews, so it is emptied and refilled each
        // time.
        linearLayout.removeAllViews();
        for(int i = 0; i < imagesInLine; i++) {
            final int previewIndex = imagesInLine*position + i;
            GalleryPreview galleryPreview = new GalleryPreview(context);
            try {
                // In the last partial row the index runs past the list end; the exception is
                // swallowed and the cell stays as an unconfigured, invisible preview.
                GalleryPhotoElement element = galleryPhotoElements.get(previewIndex);
                galleryPreview.setNeedToFixOrientation(true);
                // The preview gets a square of the shorter side, for example 240x240 for a 360x240
                // cell.
                int imageSize = Math.min(imageWidth, imageHeight);
                galleryPreview.configurePreview(element, imageSize, imageSize);
                galleryPreview.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
            } catch (Exception ignored) {
            }
            // INVISIBLE, not GONE, keeps the empty cell's space, so a partial last row stays
            // aligned with the full rows.
            galleryPreview.setVisibility(previewIndex < galleryPhotoElements.size() ?
                    View.VISIBLE : View.INVISIBLE);
            linearLayout.addView(galleryPreview);
            // Returning false leaves the event unconsumed, so the normal click still follows and
            // sees the index set here.
            galleryPreview.setOnTouchListener((v, event) -> {
                if(pseudoOnClickListener != null) {
                    pseudoOnClickListener.setIndex(previewIndex);
                }
                return false;
            });
            if(pseudoOnClickListener != null) {
                View.OnClickListener onClickListener = pseudoOnClickListener.getOnClickListener();
                if (onClickListener != null) {
                    galleryPreview.setOnClickListener(onClickListener);
                }
            }
        }
        return convertView;
    }

    private int getImageWidth() {
        ScreenSizeCalculator screenSizeCalculator = new ScreenSizeCalculator(context);
        // This is integer division, so imagesInLine must be non-zero here. Landscape uses the
        // screen height instead of the width.
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ? (screenSizeCalculator.getScreenWidth() / imagesInLine) : screenSizeCalculator.getScreenHeight() / imagesInLine;
    }
}
