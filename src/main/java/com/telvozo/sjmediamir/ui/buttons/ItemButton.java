package com.telvozo.sjmediamir.ui.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.DrawingTools;
import com.telvozo.sjmediamir.ui.UpdatedImage;

import java.util.List;

/**
 * Button whose text, colours and background come from the item whose id matches the button id;
 * without a match the button keeps what the layout gave it.
 */
public class ItemButton extends Button {

    private String buttonId;

    public ItemButton(Context context) {
        super(context);
    }

    public ItemButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setButtonId(String buttonId) {
        this.buttonId = buttonId;
    }

    /**
     * The first item whose id matches case-insensitively wins. Visibility is left to the caller.
     */
    public void findAndConfigure(List<Item> itemList) {
        if (buttonId != null && itemList != null) {
            for (Item item : itemList) {
                // Null items are skipped, and an item with a null id never matches.
                if (item != null && buttonId.equalsIgnoreCase(item.getId())) {
                    configure(item);
                    break;
                }
            }
        }
    }

    /**
     * Protected so subclasses can change how an item is applied.
     */
    protected void configure(Item item) {
        String title = item.getTitle();
        // Null or empty item values keep whatever the layout set.
        if (title != null && !title.isEmpty()) {
            setText(title);
        }
        ColorStateList textColors = new DrawingTools(getContext()).getCanPressedColorStateList(item);
        if (textColors != null) {
            setTextColor(textColors);
        }
        setBackgroundFromFile(this, item.getBackground());
    }

    /**
     * Loads the picture asynchronously and puts it behind the view; a null name or a missing
     * picture leaves the current background.
     */
    static void setBackgroundFromFile(final View view, String backgroundFileName) {
        if (backgroundFileName != null) {
            // Used only to load the picture; it is never added to a view.
            final UpdatedImage updatedImage = new UpdatedImage(view.getContext());
            updatedImage.setUpdatedImageListener(new UpdatedImage.UpdatedImageListener() {

                @Override
                public void onSetImage() {}

                @Override
                public void onGetBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        // The bitmap becomes a drawable stretched over the whole view.
                        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
                    }
                    // Called whether or not a bitmap arrived.
                    updatedImage.cleanImage();
                }
            });
            updatedImage.setImageBitmapFromFile(backgroundFileName);
        }
    }
}
