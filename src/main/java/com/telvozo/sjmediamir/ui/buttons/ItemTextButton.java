package com.telvozo.sjmediamir.ui.buttons;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Underlined text link configured like an ItemButton; it takes the plain text view style, so it
 * has no button frame.
 */
public class ItemTextButton extends ItemButton {

    public ItemTextButton(Context context) {
        this(context, null);
    }

    public ItemTextButton(Context context, AttributeSet attrs) {
        // The text view style replaces the button style as the default, so no button background is
        // drawn.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ItemTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // OR keeps the existing paint flags and adds underlining.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
