/*
 * Pages a slider of pictures: each position gets a new full-size UpdatedImage, stretched with
 * FIT_XY and loaded from the element's picture URL. The image view itself is the key object
 * returned to the pager, which is why isViewFromObject compares the view with it and destroyItem
 * removes it from the container. A click opens the element's associated item through
 * OnClickHelper.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvozo.sjmediamir.models.slider.SliderElement;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.ui.UpdatedImage;

import java.util.ArrayList;

public class PicturePagerAdapter extends PagerAdapter {

    private ArrayList<SliderElement> sliderElements;
    private Context context;

    public PicturePagerAdapter(Context context,
                               ArrayList<SliderElement> sliderElements) {
        this.context = context;
        this.sliderElements = sliderElements;
    }

    @Override
    public int getCount() {
        return sliderElements != null ? sliderElements.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view != null && view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UpdatedImage imageView = new UpdatedImage(context);
        imageView.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        final SliderElement currentSliderElement = sliderElements.get(position);
        // A null element yields a blank view that is returned as the key but never added to the
        // container.
        if(currentSliderElement != null) {
            imageView.setImageBitmapFromFile(currentSliderElement.getPictureUrl(), true);
            imageView.setOnClickListener(
                    new OnClickHelper(context, currentSliderElement.getAssociatedItem()).getListener()
            );
            container.addView(imageView);
        }
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so the cast to View holds.
        container.removeView((View) object);
    }
}
