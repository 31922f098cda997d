/*
 * Holds an ordered list of slider elements. The list is created on the first addSliderElement, so
 * getSliderElements returns null until an element is added or a list is set.
 */
package com.telvozo.sjmediamir.models.slider;

import java.util.ArrayList;

public class Slider
{
    private ArrayList<SliderElement> sliderElements;

    public ArrayList<SliderElement> getSliderElements()
    {
        return sliderElements;
    }

    public void setSliderElements(ArrayList<SliderElement> sliderElements)
    {
        this.sliderElements = sliderElements;
    }

    public void addSliderElement(SliderElement sliderElement)
    {
        if(sliderElements == null) sliderElements = new ArrayList<>();
        sliderElements.add(sliderElement);
    }
}
