package com.telvozo.sjmediamir.ui.view_holders;

import android.widget.TextView;

/**
 * Holds the text view of an interim search result row.
 */
public class SearchInterimListViewHolder {

    private TextView text;

    /**
     * Keeps the row's one view so it can be set again when the row is reused.
     */
    public SearchInterimListViewHolder(TextView text) {
        this.text = text;
    }

    public void setText(String text) {
        this.text.setText(text);
    }
}
