/*
 * Shows one row holding a spinning progress bar in place of list results. The row cannot be tapped
 * and carries no item. getView builds the row only when the list offers no recycled view.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Placeholder list content while results are on their way: a single row with a spinning progress
 * bar.
 */
public class LoadingAdapter extends BaseAdapter {

    private Context context;

    public LoadingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // The row is not a result, so it can't be tapped.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row never changes, so a recycled view from the list is returned unchanged and only a
        // missing one is built.
        if (convertView == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            // Converts 16 dp to pixels by the screen density, dropping any fraction; at density
            // 1.5 this gives 24 pixels on each side.
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            layout.addView(progressBar);
            convertView = layout;
        }
        return convertView;
    }
}
