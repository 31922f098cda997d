package com.telvozo.sjmediamir.ui.view_holders;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvozo.sjmediamir.models.menu.Group;
import com.telvozo.sjmediamir.ui.UpdatedImage;

/**
 * Views of a group header row in a menu list: the group's background picture, or the default grey
 * without one, under the group title.
 */
public class RubricsGroupElementViewHolder {

    private UpdatedImage background;
    private TextView title;

    /**
     * The context is not kept.
     */
    public RubricsGroupElementViewHolder(Context context, UpdatedImage background, TextView title) {
        this.background = background;
        this.title = title;
    }

    /**
     * The menu type doesn't change how a group header looks.
     */
    public void configureElements(Group group, int menuType) {
        title.setText(group.getTitle());
        Integer textColor = group.getTextColor();
        // A group without a text colour gets the default one.
        title.setTextColor(textColor != null ? textColor : Group.DEFAULT_TEXT_COLOR);

        // A recycled row may still show the picture of the group it showed before.
        background.cleanImage();
        // The grey stays under the picture, and is all that shows when the group has none.
        background.setBackgroundColor(Group.DEFAULT_BACKGROUND_COLOR);
        if (group.getBackground() != null) {
            // The picture fills the header and is cropped to fit.
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            background.setImageBitmapFromFile(group.getBackground());
        }
    }
}
