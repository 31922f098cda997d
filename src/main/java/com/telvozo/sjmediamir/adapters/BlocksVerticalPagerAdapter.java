/*
 * Pages through a menu's items in a `ViewPager`, one `BlockElementsLayout` per page covering an
 * inclusive index range. Page counts and ranges are worked out the same way as the vertical list:
 * menu block counts first, then `DEFAULT_BLOCK_COUNT` per page. `instantiateItem` builds the page
 * and adds it to the container. `destroyItem` clears the page's images before removing it.
 */
package com.telvozo.sjmediamir.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.ui.BlockElementsLayout;
import com.telvozo.sjmediamir.ui.UserInterfaceHelper;

import java.util.ArrayList;

public class BlocksVerticalPagerAdapter extends PagerAdapter {

    /**
     * Items per page once the menu's block counts are exhausted or absent.
     */
    private static final int DEFAULT_BLOCK_COUNT = 5;
    private Context context;
    private ArrayList<Integer> blockCounts;
    private ArrayList<Item> items;
    private Menu menu;

    public BlocksVerticalPagerAdapter(Context context, Menu menu) {
        this.context = context;
        this.menu = menu;
        if (menu != null) {
            this.blockCounts = menu.getBlockCounts();
            this.items = menu.getItems();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : calculateCount();
    }

    /**
     * Example with no counts and 7 items: 7/5+1 = 2 pages. Page 0 spans 0–4 and page 1 spans 5–9,
     * so the layout gets an end past the last item.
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
            return items.size() / DEFAULT_BLOCK_COUNT + 1;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the layout itself, so a match is plain equality.
        return view != null && view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int startIndex = calculateStartIndex(position);
        int endIndex = calculateEndIndex(startIndex, position);
        BlockElementsLayout layout = new BlockElementsLayout(context);
        layout.configureBlocks(menu, startIndex, endIndex);
        // The pager expects the page to be attached to the container here, before it is returned.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BlockElementsLayout layout = (BlockElementsLayout) object;
        // Images inside the layout are cleared recursively before the view is detached.
        new UserInterfaceHelper(context).recursiveClearUpdatedImages(layout);
        container.removeView(layout);
    }

    private int calculateStartIndex(int position) {
        int startIndex = 0;
        if (position > 0 && blockCounts == null) {
            startIndex = position * DEFAULT_BLOCK_COUNT;
        } else if (position > 0) {
            // Inside the listed counts, only the sizes of earlier pages are summed; beyond them,
            // all counts plus default-sized pages are added.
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

    private int calculateEndIndex(int startIndex, int position) {
        // The end index is inclusive, so a page with a block count of 4 starting at 3 ends at 6.
        return blockCounts != null && position < blockCounts.size() ?
                startIndex + blockCounts.get(position) - 1 :
                startIndex + DEFAULT_BLOCK_COUNT - 1;
    }

}
