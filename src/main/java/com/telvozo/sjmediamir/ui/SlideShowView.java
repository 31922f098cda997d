/*
 * Shows one photo as a slide: a zoomable GestureImageView fills the view, and a progress bar,
 * error text and description from an inflated layout sit over it. Callers toggle the three
 * overlays independently. They load a picture with setImageFromFile, which decodes it at a size
 * scaled from the screen by IMAGE_SIZE_COEFFICIENT and reports whether decoding worked, so the
 * caller can show the error text instead.
 */
package com.telvozo.sjmediamir.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.polites.android.GestureImageView;
import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;

public class SlideShowView extends RelativeLayout {
    private GestureImageView imageView;
    private ProgressBar progressBar;
    private TextView errorTextView;
    private TextView description;
    /**
     * Created once in init and reused for every image load.
     */
    private ScreenSizeCalculator sizeCalculator;


    public SlideShowView(Context context) {
        super(context);
        init();
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SlideShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        imageView = new GestureImageView(getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added before the layout is inflated, so the overlays come later in child order and draw
        // on top of the image.
        addView(imageView);


        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_slide_show_layout, this);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        errorTextView = (TextView) findViewById(R.id.error_text_view);
        description = (TextView) findViewById(R.id.description);

        sizeCalculator = new ScreenSizeCalculator(getContext());
    }

    public void showProgressBar(boolean isShown) {
        progressBar.setVisibility(isShown ? VISIBLE : GONE);
    }

    public void showErrorText(boolean isShown) {
        errorTextView.setVisibility(isShown ? VISIBLE : GONE);
    }

    public void showDescription(boolean isShown) {
        description.setVisibility(isShown ? VISIBLE : GONE);
    }

    public void setDescriptionText(String text) {
        description.setText(text);
    }

    public boolean setImageFromFile(String fileName, UpdatedImage.From from) {
        // Both the width and height targets use IMAGE_SIZE_COEFFICIENT, so they scale by the same
        // 1.1 factor.
        Bitmap bitmap = UpdatedImage.createBitmap(getContext(), fileName, from,
                sizeCalculator.getMultipleScreenWidth(IMAGE_SIZE_COEFFICIENT),
                sizeCalculator.getMultipleScreenHeight(IMAGE_SIZE_COEFFICIENT));

        if (bitmap != null) {

            imageView.setImageBitmap(bitmap);
            return true;
        } else {
            // When decoding fails, the image view is left unchanged, so the previous bitmap stays
            // on screen.
            return false;
        }
    }

    public void cleanImage() {
        // Setting null drops the bitmap that the image view holds and leaves it empty.
        imageView.setImageBitmap(null);
    }

    public void setOnImageClickListener(OnClickListener listener) {
        // The listener is attached to the image view, not to this layout.
        imageView.setOnClickListener(listener);
    }


    /**
     * An instance field initializer runs before the constructor body, so this value is set before
     * init or any other method can read it.
     */
    public final float IMAGE_SIZE_COEFFICIENT = 1.1f;


}
