/*
 * Image view for one gallery thumbnail that fills its cell with weight 1 and 2-pixel margins.
 * configurePreview stores the photo element, passes its source, progress-bar and error-image
 * settings to the UpdatedImage base, and then loads the preview image at the given size.
 * getPhotoPreviewIfPossible reads the preview URL from the stored element, or gives null while
 * none is set.
 */
package com.telvozo.sjmediamir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.gallery.GalleryPhotoElement;

public class GalleryPreview extends UpdatedImage {

	private GalleryPhotoElement galleryPhotoElement;
	
	public GalleryPreview(Context context) {
		super(context);
		init();
	}

	public GalleryPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GalleryPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	
	private void init() {
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
			    TableLayout.LayoutParams.MATCH_PARENT,
			    TableLayout.LayoutParams.MATCH_PARENT, 1);
		// setMargins takes raw pixels, so the 2-pixel gap does not scale with screen density.
		layoutParams.setMargins(2, 2, 2, 2);
		this.setLayoutParams(layoutParams);
	}
	
	public void setGalleryPhotoElement(GalleryPhotoElement galleryPhotoElement) {
		this.galleryPhotoElement = galleryPhotoElement;
	}

	public String getPhotoPreviewIfPossible() {
		return galleryPhotoElement == null ? null : galleryPhotoElement.getPreviewUrlIfPossible();
	}
	
	/**
	 * galleryPhotoElement must not be null, since getFrom is called on it first.
	 */
	public void configurePreview(GalleryPhotoElement galleryPhotoElement, int perWidth, int perHeight) {
		setFrom(galleryPhotoElement.getFrom());
		setGalleryPhotoElement(galleryPhotoElement);
		setShowProgressBar(true);
		setErrorImageResId(R.drawable.file_not_found);
		setImageBitmapFromFile(galleryPhotoElement.getPreviewUrlIfPossible(), perWidth, perHeight, true);
	}
}
