package com.telvozo.sjmediamir.ui.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.ui.UpdatedImage;

import java.util.List;

/**
 * Image button that shows its layout picture until findAndConfigure finds the item whose id equals
 * the xmlId attribute; then the item's icon replaces it once loaded.
 */
public class UpdatedImageButton extends ImageButton {

    private String xmlId;

    /**
     * Without attributes there is no xmlId, so findAndConfigure does nothing.
     */
    public UpdatedImageButton(Context context) {
        super(context);
    }

    public UpdatedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public UpdatedImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // Reads only this view's own attributes, with no default style or style resource.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.UpdatedImageButton, 0, 0);

        // getIndexCount and getIndex visit only the attributes actually set in the layout.
        for (int i = 0; i < typedArray.getIndexCount(); i++) {

            int attr = typedArray.getIndex(i);

            switch (attr) {
                case R.styleable.UpdatedImageButton_xmlId:
                    xmlId = typedArray.getString(attr);
                    break;

                case R.styleable.UpdatedImageButton_src:
                    // The src attribute gives the picture shown until an item icon loads.
                    setImageDrawable(typedArray.getDrawable(attr));
                    break;
            }
        }

        // A TypedArray must be recycled once read.
        typedArray.recycle();
    }

    /**
     * Does nothing without an xmlId; the first item whose id matches case-insensitively wins. An
     * item without an icon, or an icon that cannot be read, keeps the layout picture.
     */
    public void findAndConfigure(List<Item> itemList) {
        if (xmlId != null && itemList != null) {
            for (Item item : itemList) {
                if (item != null && xmlId.equalsIgnoreCase(item.getId())) {
                    setIcon(item.getIconUrl());
                    break;
                }
            }
        }
    }

    private void setIcon(String iconFileName) {
        if (iconFileName != null) {
            // A loader only, never shown; it is cleaned after its bitmap arrives.
            final UpdatedImage updatedImage = new UpdatedImage(getContext());
            updatedImage.setUpdatedImageListener(new UpdatedImage.UpdatedImageListener() {

                @Override
                public void onSetImage() {}

                @Override
                public void onGetBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        // Replaces the picture only when loading ends, which can be after
                        // findAndConfigure returns.
                        setImageBitmap(bitmap);
                    }
                    updatedImage.cleanImage();
                }
            });
            updatedImage.setImageBitmapFromFile(iconFileName);
        }
    }
}
