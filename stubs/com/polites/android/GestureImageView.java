package com.polites.android;

import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for the GestureImageView library: the image view a slide shows its picture in.
 */
public class GestureImageView extends ImageView {

    /**
     * Unlike the library's view, this stub has no pinch-zoom or pan handling and shows the image
     * as a plain ImageView.
     */
    public GestureImageView(Context context) {
        super(context);
    }
}
