/*
 * Builds a horizontal row in code: a fixed 40 dp icon, a title that takes the spare width and a
 * switch at the end. configureElements fills the row from a subscription tag. The switch is
 * enabled only for clickable tags. invertSwitchState flips the switch in code and does nothing
 * while it is disabled. The listener set by the caller hears both that flip and the state set
 * during configuration.
 */
package com.telvozo.sjmediamir.ui.view_holders;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.telvozo.sjmediamir.models.subscriptions.SubscriptionTag;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.ui.UpdatedImage;

/**
 * Row of the subscriptions list, built here: the tag's icon, its title and a switch showing
 * whether the user is subscribed. A tag that is not clickable keeps its switch as it is.
 */
public class SubscriptionViewHolder {

    private LinearLayout contentView;
    private UpdatedImage icon;
    private TextView title;
    private Switch switchView;
    /**
     * Pixel size of the icon, used both for its layout params and for decoding its bitmap.
     */
    private int iconSize;

    public SubscriptionViewHolder(Context context) {
        ScreenSizeCalculator screenSizeCalculator = new ScreenSizeCalculator(context);
        // Converted once here, so every row built by this holder uses the same pixel sizes.
        iconSize = screenSizeCalculator.dpToPx(40);
        int padding = screenSizeCalculator.dpToPx(8);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.HORIZONTAL);
        contentView.setGravity(Gravity.CENTER_VERTICAL);
        contentView.setPadding(padding, padding, padding, padding);

        icon = new UpdatedImage(context);
        contentView.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));

        title = new TextView(context);
        title.setPadding(padding, 0, padding, 0);
        // Zero width with weight 1 gives the title all the room left over by the icon and the
        // switch.
        contentView.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));

        switchView = new Switch(context);
        contentView.addView(switchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The title falls back to the tag's name.
     */
    public void configureElements(SubscriptionTag subscriptionTag) {
        contentView.setBackgroundColor(subscriptionTag.getBackgroundColor());

        if (subscriptionTag.getIcon() != null) {
            // The bitmap is decoded at the icon's own square pixel size.
            icon.setImageBitmapFromFile(subscriptionTag.getIcon(), iconSize, iconSize);
        } else {
            icon.setVisibility(View.GONE);
        }

        title.setText(subscriptionTag.getTitle() != null ? subscriptionTag.getTitle() : subscriptionTag.getName());
        if (subscriptionTag.getTitleColor() != null) {
            title.setTextColor(subscriptionTag.getTitleColor());
        }

        // Switch calls an already set checked-change listener when this changes the value, so
        // configuring a row can reach the listener too.
        switchView.setChecked(subscriptionTag.isChecked());
        switchView.setEnabled(subscriptionTag.isClickable());
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchView.setOnCheckedChangeListener(listener);
    }

    public void invertSwitchState() {
        // toggle() fires the checked-change listener just as a user tap would; the enabled check
        // keeps non-clickable tags unchanged.
        if (switchView.isEnabled()) {
            switchView.toggle();
        }
    }
}
