package com.telvozo.sjmediamir.models.map;

import com.telvozo.sjmediamir.tools.GoogleColors;

/**
 * A marker category of the map. Its color is a GoogleColors name; markers of an inactive type are
 * hidden.
 */
public class MarkerType
{
    private String id;
    private String name;
    private String color;
    /**
     * Starts true; invertActive flips it, so two calls restore the original state.
     */
    private boolean isActive = true;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setColor(String color)
    {
        this.color = color;
    }

    /**
     * The marker hue for the color name; an unknown name gives the first GoogleColors color.
     */
    public float getGoogleColor()
    {
        // The name is looked up on every call, so setColor takes effect at once.
        return GoogleColors.getInstance().getGoogleColor(color);
    }

    public Integer getIntColor()
    {
        return GoogleColors.getInstance().getIntColor(color);
    }

    public boolean isActive()
    {
        return isActive;
    }

    public void invertActive()
    {
        isActive = !isActive;
    }
}
