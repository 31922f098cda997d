/*
 * Builds the content of a map marker's info popup: inflates a fixed layout into itself, then
 * offers setters for an icon, a title, an optional description and a right arrow. Each constructor
 * runs init, so the child references exist before any setter is called. The setters only change
 * those child views and never inflate again.
 */
package com.telvozo.sjmediamir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;

public class MapInfoWindow extends LinearLayout {
    private UpdatedImage image;
    private TextView title;
    private TextView description;
    private ImageView arrowRight;

    /**
     * Records the path last passed to setImage.
     */
    private String imageFileName;


    public MapInfoWindow(Context context) {
        super(context);
        init();
    }

    public MapInfoWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapInfoWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children to this view, which lets
        // the findViewById calls below find them.
        inflater.inflate(R.layout.element_map_info_window_content, this);


        image = (UpdatedImage) findViewById(R.id.icon_image);
        title = (TextView) findViewById(R.id.title);
        description = (TextView) findViewById(R.id.description);
        arrowRight  = (ImageView) findViewById(R.id.arrow_right);
    }

    public void setImage(String pathToImage) {
        imageFileName = pathToImage;
        // The same value is passed as both width and height, so the icon is always decoded to a
        // square target.
        int size = new ScreenSizeCalculator(getContext()).getMultipleScreenWidth(0.1f);
        image.setImageBitmapFromFile(pathToImage, size, size, true);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setDescriptionText(String text) {
        if (text != null) {
            description.setText(text);
            description.setVisibility(VISIBLE);
        } else {
            description.setVisibility(GONE);
        }
    }

    public void setArrowVisible(boolean isVisible) {
        if (isVisible) {
            arrowRight.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the arrow's space, so the row does not shift when the
            // arrow is toggled.
            arrowRight.setVisibility(View.INVISIBLE);
        }
    }
}
