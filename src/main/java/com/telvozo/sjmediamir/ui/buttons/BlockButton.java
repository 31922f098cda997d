/*
 * Builds a menu tile in code. init creates the views once: a full-size background picture, and a
 * strip anchored to the bottom holding a 40 dp icon and a two-line title. configureBlock then
 * fills them from an Item and a Menu and sets the click listener, so it must run before the tile
 * shows any content. It must also run before the copy constructor reads the tile's item and menu.
 * Pictures load through UpdatedImage from the item's file names.
 */
package com.telvozo.sjmediamir.ui.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.menu.Menu;
import com.telvozo.sjmediamir.tools.DrawingTools;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.ui.UpdatedImage;

/**
 * One tile of the blocks menu: the item's background picture filling the tile, with a strip at
 * the bottom holding the icon and the title. A tap opens the item.
 */
public class BlockButton extends FrameLayout {

    /**
     * item and menu are kept so the copy constructor can build a twin tile; both stay null until
     * configureBlock runs.
     */
    private Item item;
    private Menu menu;
    private UpdatedImage background;
    private LinearLayout textBackground;
    private UpdatedImage icon;
    private TextView title;
    private int iconSize;

    public BlockButton(Context context) {
        super(context);

        init();
    }

    /**
     * A new tile for the same item and menu as the given one, which must be configured.
     */
    public BlockButton(BlockButton blockButton) {
        this(blockButton.getContext());

        configureBlock(blockButton.item, blockButton.menu);
    }

    private void init() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ScreenSizeCalculator screenSizeCalculator = new ScreenSizeCalculator(getContext());
        // The same size sets the icon's layout box and the size its bitmap is decoded at, so the
        // two match.
        iconSize = screenSizeCalculator.dpToPx(40);
        int padding = screenSizeCalculator.dpToPx(8);

        background = new UpdatedImage(getContext());
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        textBackground = new LinearLayout(getContext());
        textBackground.setOrientation(LinearLayout.HORIZONTAL);
        textBackground.setGravity(Gravity.CENTER_VERTICAL);
        textBackground.setPadding(padding, padding, padding, padding);
        // The strip is added after the picture and so is drawn over its bottom edge, with a height
        // that wraps its content.
        addView(textBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        icon = new UpdatedImage(getContext());
        textBackground.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        title = new TextView(getContext());
        title.setPadding(padding, 0, 0, 0);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        // With zero width and weight 1, the title takes whatever width the icon leaves, so a long
        // title wraps or ellipsizes instead of pushing the icon out.
        textBackground.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
    }

    /**
     * Colours of the tile and of the text strip come from the menu; the strip colour takes the
     * menu's text background alpha, so 0.5 with 0xff000000 gives 0x7f000000.
     */
    public void configureBlock(Item item, Menu menu) {
        this.item = item;
        this.menu = menu;

        Integer blocksBackgroundColor = menu.getBlocksBackgroundColor();
        // A null menu colour leaves the frame's current background.
        if (blocksBackgroundColor != null) {
            setBackgroundColor(blocksBackgroundColor);
        }
        background.setImageBitmapFromFile(item.getBackground());

        Integer textBackgroundColor = menu.getTextBackgroundColor();
        if (textBackgroundColor != null) {
            Float textBackgroundAlpha = menu.getTextBackgroundAlpha();
            if (textBackgroundAlpha != null) {
                // Only the top byte is replaced; the alpha truncated from alpha times 255
                // overwrites whatever alpha the menu colour had. The low 24 bits keep the RGB.
                textBackgroundColor = ((int) (textBackgroundAlpha * 255) << 24) | (textBackgroundColor & 0x00ffffff);
            }
            textBackground.setBackgroundColor(textBackgroundColor);
        }

        title.setText(item.getTitle());
        // A null colour list keeps the TextView's default text colours.
        ColorStateList textColors = new DrawingTools(getContext()).getCanPressedColorStateList(item);
        if (textColors != null) {
            title.setTextColor(textColors);
        }

        if (item.getIconUrl() != null) {
            // The margin is padding inside the fixed icon box, so it shrinks the picture, not the
            // box.
            int iconMargin = item.getIconMargin();
            icon.setPadding(iconMargin, iconMargin, iconMargin, iconMargin);
            icon.setScaleType(item.getIconSystemScaleType());
            icon.setImageBitmapFromFile(item.getIconUrl(), iconSize, iconSize);
        } else {
            // GONE takes the icon out of the layout, so the title starts at the strip's padding.
            icon.setVisibility(GONE);
        }

        setOnClickListener(new OnClickHelper(getContext(), item).getListener());
    }
}
