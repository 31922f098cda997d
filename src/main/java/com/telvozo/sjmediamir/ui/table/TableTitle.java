package com.telvozo.sjmediamir.ui.table;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvozo.sjmediamir.models.table.TableTitleElement;

import java.util.ArrayList;

/**
 * Header row of a table: one bold column title per title element, with the element's weight, so
 * the columns line up with the TableLine rows below.
 */
public class TableTitle extends LinearLayout {

    public TableTitle(Context context) {
        this(context, null);
    }

    public TableTitle(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(HORIZONTAL);
    }

    /**
     * An empty slot among the titles keeps its column, untitled, with weight 1.
     */
    public void configure(ArrayList<TableTitleElement> titles) {
        // Rebuilt from scratch on every call; null titles leave the header empty.
        removeAllViews();
        if (titles != null) {
            for (TableTitleElement title : titles) {
                TextView textView = new TextView(getContext());
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setGravity(Gravity.CENTER);
                textView.setText(title == null ? null : title.getText());
                // Width 0 with the weight from TableLine.getWeight matches the row cells, so each
                // header sits over its column.
                addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, TableLine.getWeight(title)));
            }
        }
    }
}
