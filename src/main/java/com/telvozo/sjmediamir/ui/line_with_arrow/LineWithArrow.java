package com.telvozo.sjmediamir.ui.line_with_arrow;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One line with a title on the left, the chosen value (or the hint while there is none) on the
 * right and an arrow at the end, saying that a tap leads to a choice.
 */
public class LineWithArrow extends LinearLayout {

    private TextView title;
    private TextView value;

    public LineWithArrow(Context context) {
        this(context, null);
    }

    public LineWithArrow(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8 dp in pixels for this screen; at density 2 it is 16 px. It is the gap before the value
        // and before the arrow.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());

        title = new TextView(getContext());
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        value = new TextView(getContext());
        value.setGravity(Gravity.END);
        value.setSingleLine(true);
        value.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the value all the room the title and arrow leave. A long
        // value is then cut with an ellipsis rather than pushing the arrow off the line.
        LayoutParams valueParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
        valueParams.setMargins(margin, 0, 0, 0);
        addView(value, valueParams);

        TextView arrow = new TextView(getContext());
        // The arrow is a text character, sized in sp so it follows the user's font size.
        arrow.setText("\u203A");
        arrow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        arrow.setPadding(margin, 0, 0, 0);
        addView(arrow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * This sets the title; the chosen value is set only through setValue.
     */
    public void setText(String text) {
        title.setText(text);
    }

    /**
     * Colours the title and the chosen value alike.
     */
    public void setTextColor(int color) {
        title.setTextColor(color);
        value.setTextColor(color);
    }

    public void setHint(String hint) {
        value.setHint(hint);
    }

    public void setHintTextColor(int color) {
        value.setHintTextColor(color);
    }

    /**
     * Null shows the hint again.
     */
    protected void setValue(String text) {
        value.setText(text);
    }
}
