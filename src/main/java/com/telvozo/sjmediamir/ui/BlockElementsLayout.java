/*
 * Shows up to six menu-item buttons in a fixed block layout inflated from a resource.
 * configureBlocks builds a BlockButton for each item in the range from..to, sizes and hides the
 * row containers by button count, and then fills the six slots in order. Slots without a button
 * are hidden. Each slot's existing padding is multiplied by the main menu's blocks-padding factor
 * when one is set.
 */
package com.telvozo.sjmediamir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.buttons.BlockButton;

import java.util.ArrayList;

public class BlockElementsLayout extends LinearLayout {

	/**
	 * List order maps slots to buttons: the slot at index i receives button i from
	 * getBlocksSubArray.
	 */
	private static final int[] layoutIds = new int[]{
			R.id.block1,
			R.id.block2,
			R.id.block3,
			R.id.block4,
			R.id.block5,
			R.id.block6
	};
	
	public BlockElementsLayout(Context context) {
		super(context);
		init();
	}

	public BlockElementsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BlockElementsLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// Inflating with this as root attaches the children, so the findViewById calls below find
		// the block views.
		inflate(getContext(), R.layout.fragment_blocks_container, this);
	}

	private ArrayList<LinearLayout> getLinearLayouts() {
		ArrayList<LinearLayout> linearLayouts = new ArrayList<>();
		
		for (int id: layoutIds) {
			LinearLayout currentLayout = (LinearLayout) findViewById(id);
			linearLayouts.add(currentLayout);
		}

        Integer blocksPadding = MenuStore.getInstance(getContext()).getMainMenu().getBlocksPadding();
        if (blocksPadding != null) {
            for (LinearLayout linearLayout: linearLayouts) {
                // Each side's padding is multiplied, not replaced: 4 px with a factor of 3 becomes
                // 12 px.
                linearLayout.setPadding(
                        linearLayout.getPaddingLeft() * blocksPadding,
                        linearLayout.getPaddingTop() * blocksPadding,
                        linearLayout.getPaddingRight() * blocksPadding,
                        linearLayout.getPaddingBottom() * blocksPadding
                );
            }
        }
		
		return linearLayouts;
	}

	public void configureBlocks(Menu parentMenu, int from, int to) {
		
		ArrayList<LinearLayout> linearLayouts = getLinearLayouts();
		
		LinearLayout block_1_6 = (LinearLayout) findViewById(R.id.block_1_6);
		LinearLayout block_3_4 = (LinearLayout) findViewById(R.id.block_3_4);
		LinearLayout block_2_3_4_5 = (LinearLayout) findViewById(R.id.block_2_3_4_5);
		
		ArrayList<BlockButton> blockButtons = getBlocksSubArray(parentMenu, from, to);

		// The list is null when the menu or its items are null; the layout is then left as
		// inflated.
		if (blockButtons != null) {
			int blockButtonsSize = blockButtons.size();
			
			// With four or more buttons, block_1_6 gets MATCH_PARENT params with weight 2.
			if (blockButtonsSize > 3) {
				TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
					    TableLayout.LayoutParams.MATCH_PARENT,
					    TableLayout.LayoutParams.MATCH_PARENT, 2);
				block_1_6.setLayoutParams(layoutParams);
			}
			
			// The number of buttons decides which rows stay: with 2 buttons only block_3_4 is
			// hidden, and with 0 or 1 block_2_3_4_5 is hidden too.
			if (blockButtonsSize < 3) {
				block_3_4.setVisibility(View.GONE);
				
				if (blockButtonsSize < 2) {
					block_2_3_4_5.setVisibility(View.GONE);
				}
				
			}

			for (int i = 0; i < linearLayouts.size(); i++) {
				LinearLayout linearLayout = linearLayouts.get(i);
				
				try {
					// For slots past the last button, get(i) throws IndexOutOfBoundsException; the
					// catch hides that slot. With 4 buttons, slots 0 to 3 show and slots 4 and 5
					// are gone.
					BlockButton blockButton = new BlockButton(blockButtons.get(i));
					linearLayout.addView(blockButton);
					linearLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					linearLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private ArrayList<BlockButton> getBlocksSubArray(Menu parentMenu, int from, int to) {
		ArrayList<BlockButton> resultBlocks = null;

		if (parentMenu != null) {
			ArrayList<Item> items = parentMenu.getItems();

			if (items != null) {
				// to is clamped to the last index: with 10 items, from 6 and to 11, to becomes 9
				// and 4 buttons are built. With no items, to becomes -1 and the list is empty.
				if (to >= items.size()) {
					to = items.size() - 1;
				}

				resultBlocks = new ArrayList<>();

				for (int i = from; i <= to; i++) {
					BlockButton blockButton = new BlockButton(getContext());
					blockButton.configureBlock(items.get(i), parentMenu);
					resultBlocks.add(blockButton);
				}
			}
		}

		return resultBlocks;
	}
	
}
