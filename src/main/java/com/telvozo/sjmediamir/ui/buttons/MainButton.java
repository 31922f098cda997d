package com.telvozo.sjmediamir.ui.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.DrawingTools;
import com.telvozo.sjmediamir.tools.OnClickHelper;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.tools.stores.MenuStore;
import com.telvozo.sjmediamir.ui.UpdatedImage;

/**
 * Menu button: the item's icon above its title, on the item's background picture; a tap opens the
 * item.
 */
public class MainButton extends LinearLayout {

    private UpdatedImage icon;
    private TextView title;
    private ScreenSizeCalculator screenSizeCalculator;
    /**
     * Size the icon is decoded for; the smaller screen side until setSizes is called.
     */
    private int width;
    private int height;

    public MainButton(Context context) {
        super(context);

        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        screenSizeCalculator = new ScreenSizeCalculator(getContext());
        // The icon is decoded for a square of the smaller screen side until setSizes runs.
        width = screenSizeCalculator.getMinSize();
        height = width;
        int padding = screenSizeCalculator.dpToPx(4);
        setPadding(padding, padding, padding, padding);

        icon = new UpdatedImage(getContext());
        // Height 0 with weight 1 gives the icon whatever height the title leaves.
        addView(icon, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

        title = new TextView(getContext());
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The item's own colours win over the given defaults; the hover colour shows while pressed.
     */
    public void configureButton(Item item, Integer defTextColor, Integer defTextColorHover) {
        title.setText(item.getTitle());

        // Each colour falls back to its default on its own, so an item may set only one of them.
        Integer textColor = item.getTextColor() != null ? item.getTextColor() : defTextColor;
        Integer textColorHover = item.getTextColorHover() != null ? item.getTextColorHover() : defTextColorHover;
        ColorStateList textColors = new DrawingTools(getContext()).getCanPressedColorStateList(textColor, textColorHover);
        if (textColors != null) {
            title.setTextColor(textColors);
        }

        if (item.getIconUrl() != null) {
            icon.setScaleType(item.getIconSystemScaleType());
            // width and height are read here, so setSizes or setMainMenuSizes must be called
            // before configureButton to take effect.
            icon.setImageBitmapFromFile(item.getIconUrl(), width, height);
        } else {
            icon.setVisibility(GONE);
        }

        ItemButton.setBackgroundFromFile(this, item.getBackground());

        // The sliding menu rows set no listener of their own, so the button opens its item itself.
        setOnClickListener(new OnClickHelper(getContext(), item).getListener());
    }

    public void setSizes(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Square buttons sharing the screen width by the main menu's buttons in a line: with 4 in a
     * line on a 1080 px wide screen each is 270 px.
     */
    public void setMainMenuSizes() {
        // Integer division drops the remainder: 7 in a line on 1080 px gives 154 px each, leaving
        // 2 px unused. buttonsInLine must be positive, since 0 throws ArithmeticException.
        int size = screenSizeCalculator.getScreenWidth()
                / MenuStore.getInstance(getContext()).getMainMenu().getButtonsInLine();
        setSizes(size, size);
        // The row shares width by weight. size fixes only the height and the icon decode size.
        setLayoutParams(new LayoutParams(0, size, 1.0f));
    }
}
