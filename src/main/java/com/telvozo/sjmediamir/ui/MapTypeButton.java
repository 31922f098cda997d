/*
 * A button-like compound view for picking a map type: a text label on a background that shows a
 * stored colour when active and light grey when not. setBackgroundColor(Integer) both paints and
 * remembers the active colour, and setActive reads that stored colour. Until a non-null colour has
 * been set, setActive(true) still shows grey.
 */
package com.telvozo.sjmediamir.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telvozo.sjmediamir.R;

public class MapTypeButton extends LinearLayout {
    private TextView textView;
    /**
     * The active colour, stored only by setBackgroundColor(Integer). While it is null, setActive
     * falls back to grey.
     */
    private Integer backgroundColor;
    private static final int NOT_ACTIVE_COLOR = Color.LTGRAY;

    public MapTypeButton(Context context) {
        super(context);
        init();
    }

    public MapTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapTypeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.element_map_type_button, this);

        textView = (TextView) findViewById(R.id.text);

        // TableLayout params with weight 1, for placing the button in a weighted row.
        TableLayout.LayoutParams params = new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        setLayoutParams(params);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setBackgroundColor(Integer color) {
        // A null colour is ignored: neither the stored colour nor the background changes.
        if (color != null) {
            this.backgroundColor = color;
            super.setBackgroundColor(color);
        }
    }

    public void setActive(boolean isActive) {
        if (backgroundColor != null & isActive) {
            // The argument is an Integer, so this overload is chosen again and stores the same
            // colour a second time.
            setBackgroundColor((backgroundColor));
        } else {
            // NOT_ACTIVE_COLOR is an int, so Java picks View's setBackgroundColor(int) here rather
            // than the boxed overload. The grey is painted but not stored, so a later
            // setActive(true) restores the saved colour.
            setBackgroundColor(NOT_ACTIVE_COLOR);
        }
    }

    /**
     * Replaces the background drawable but leaves backgroundColor as it is, so a later setActive
     * call paints a plain colour over the drawable.
     */
    public void setBackgroundColor(StateListDrawable colorStateList) {
        if (colorStateList != null) {
            setBackground(colorStateList);
        }
    }
}
