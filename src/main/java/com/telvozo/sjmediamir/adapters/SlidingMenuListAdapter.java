/*
 * Lays out a menu's items two per row as square MainButtons, each side half the sliding menu
 * width, so a row fills the menu. A fresh row is built on every getView call; convertView is not
 * reused.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.ui.buttons.MainButton;

import java.util.ArrayList;

public class SlidingMenuListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Item> items;
    private Menu menu;
    private int buttonSize;

    public SlidingMenuListAdapter(Context context, Menu menu, int slidingMenuWidth) {
        this.context = context;
        this.menu = menu;
        if(menu != null) {
            items = menu.getItems();
        }
        // Integer halving: a 301 px wide menu gives 150 px buttons.
        buttonSize = slidingMenuWidth/2;
    }

    @Override
    public int getCount() {
        // Ceiling of items over two: 5 items give (5-1)/2 + 1 = 3 rows, and no items or a null
        // list give 0.
        return items == null || items.size() == 0 ? 0 : ((items.size()-1)/2 + 1);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout horizontalLinearLayout = new LinearLayout(context);
        horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        for(int i = 0; i < 2; i++) {
            // Row r covers item indices 2r and 2r+1, so row 1 shows items 2 and 3.
            int currentPosition = position*2 + i;
            MainButton button = new MainButton(context);
            button.setSizes(buttonSize, buttonSize);
            button.setLayoutParams(new ViewGroup.LayoutParams(buttonSize, buttonSize));
            // Past the last item the button stays invisible: with 3 items the second row shows
            // index 2 and an invisible button.
            if(currentPosition < items.size()) {
                button.setVisibility(View.VISIBLE);
                button.configureButton(items.get(currentPosition), menu.getDefTextColor(), menu.getDefTextColorHover());
            } else {
                button.setVisibility(View.INVISIBLE);
            }
            horizontalLinearLayout.addView(button);
        }
        return horizontalLinearLayout;
    }
}
