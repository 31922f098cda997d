/*
 * Splits a menu's items into full-screen rows for a vertical list, with each row drawn by a
 * `BlockElementsLayout` over an inclusive range of item indices. Row sizes come from the menu's
 * block counts in order. Once those run out, and for every row when there are no counts, each row
 * takes `DEFAULT_BLOCK_COUNT` items. A null menu gives zero rows.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.Debugger;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.ui.BlockElementsLayout;

import java.util.ArrayList;

public class BlocksVerticalListAdapter extends BaseAdapter {

    /**
     * Items per row once the menu's own block counts are used up or absent.
     */
    private static final int DEFAULT_BLOCK_COUNT = 5;
    private Context context;
    private ArrayList<Integer> blockCounts;
    private ArrayList<Item> items;
    private Menu menu;

    public BlocksVerticalListAdapter(Context context, Menu menu) {
        this.context = context;
        this.menu = menu;
        if (menu != null) {
            this.blockCounts = menu.getBlockCounts();
            this.items = menu.getItems();
        }
    }

    @Override
    public int getCount() {
        // With no items list, for example a null menu, the list is empty and `calculateCount` is
        // never reached.
        return items == null ? 0 : calculateCount();
    }

    /**
     * Example: counts [3,4] with 12 items never reach 12 inside the loop (3, then 7), so the count
     * is 2 + (12-7-1)/5 + 1 = 3. With counts [3,4] and 5 items, the loop returns 2 at i=1.
     */
    private int calculateCount() {
        if (blockCounts != null) {
            int dim = 0;
            for (int i = 0; i < blockCounts.size(); i++) {
                dim += blockCounts.get(i);
                if (dim >= items.size()) {
                    return i + 1;
                }
            }
            return blockCounts.size() + (items.size() - dim - 1) / DEFAULT_BLOCK_COUNT + 1;
        } else {
            // Example: 7 items with no counts give 7/5+1 = 2 rows.
            return items.size() / DEFAULT_BLOCK_COUNT + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Logs the row position being built.
        Debugger.log(String.valueOf(position));
        int startIndex = calculateStartIndex(position);
        int endIndex = calculateEndIndex(startIndex, position);
        BlockElementsLayout layout = new BlockElementsLayout(context);
        layout.configureBlocks(menu, startIndex, endIndex);
        ScreenSizeCalculator calculator = new ScreenSizeCalculator(context);
        // The row fills the screen height left after the action bar and status bar.
        int height = calculator.getScreenHeight() -
                calculator.getActionBarHeight() - calculator.getStatusBarHeight();
        // With more than one row, each row is cut to 97% of that height so the next row shows at
        // the bottom edge.
        if (getCount() > 1) {
            height = height * 97 / 100;
        }
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                height));
        return layout;
    }

    /**
     * Adds up the sizes of all earlier rows. Example: counts [3,4] give a start of 7 for position
     * 2, and 7 + 1×5 = 12 for position 3.
     */
    private int calculateStartIndex(int position) {
        int startIndex = 0;
        if (position > 0 && blockCounts == null) {
            startIndex = position * DEFAULT_BLOCK_COUNT;
        } else if (position > 0) {
            if (position <= blockCounts.size()) {
                for (int i = 0; i < position; i++) {
                    startIndex += blockCounts.get(i);
                }
            } else {
                for (Integer blockCount : blockCounts) {
                    startIndex += blockCount;
                }
                startIndex += (position - blockCounts.size()) * DEFAULT_BLOCK_COUNT;
            }
        }
        return startIndex;

    }

    /**
     * The end index is inclusive. Example: for position 2 with counts [3,4], start 7 uses the
     * default size, so the end is 7+5-1 = 11.
     */
    private int calculateEndIndex(int startIndex, int position) {
        return blockCounts != null && position < blockCounts.size() ?
                startIndex + blockCounts.get(position) - 1 :
                startIndex + DEFAULT_BLOCK_COUNT - 1;
    }

}
