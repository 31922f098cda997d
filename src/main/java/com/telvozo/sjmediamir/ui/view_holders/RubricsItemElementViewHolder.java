package com.telvozo.sjmediamir.ui.view_holders;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.DrawingTools;
import com.telvozo.sjmediamir.tools.ScreenSizeCalculator;
import com.telvozo.sjmediamir.ui.UpdatedImage;

/**
 * Views of an item row in a menu list. The list, feed and sliding menu layouts share the ids:
 * background, icon, icon_hover (shown over the icon for items with a hover), title and description;
 * the feed layout adds feed_image, longText and spoiler. Views a layout lacks are skipped.
 */
public class RubricsItemElementViewHolder {

    private DrawingTools drawingTools;
    private boolean isShowSpoiler;
    private int iconSize;
    private int imageWidth;
    private UpdatedImage background;
    private UpdatedImage icon;
    private UpdatedImage iconHover;
    private TextView title;
    private TextView description;
    private UpdatedImage feedImage;
    private TextView longText;
    private View spoiler;

    /**
     * menuType is not used here. Views are looked up once per convertView, and ids the layout
     * lacks leave their field null.
     */
    public RubricsItemElementViewHolder(Context context, int menuType, boolean isShowSpoiler, View convertView) {
        this.isShowSpoiler = isShowSpoiler;
        drawingTools = new DrawingTools(context);
        ScreenSizeCalculator screenSizeCalculator = new ScreenSizeCalculator(context);
        // 64 dp icons; the same size is the decode height of the background.
        iconSize = screenSizeCalculator.dpToPx(64);
        // The full screen width is the decode width for the background and the feed image.
        imageWidth = screenSizeCalculator.getScreenWidth();

        background = (UpdatedImage) convertView.findViewById(R.id.background);
        icon = (UpdatedImage) convertView.findViewById(R.id.icon);
        iconHover = (UpdatedImage) convertView.findViewById(R.id.icon_hover);
        title = (TextView) convertView.findViewById(R.id.title);
        description = (TextView) convertView.findViewById(R.id.description);
        feedImage = (UpdatedImage) convertView.findViewById(R.id.feed_image);
        longText = (TextView) convertView.findViewById(R.id.longText);
        spoiler = convertView.findViewById(R.id.spoiler);
    }

    /**
     * Colours come from the item, the hover colours showing while the row is pressed. With the
     * spoiler on, a feed item's long text stays folded until the spoiler is tapped.
     */
    public void configureElements(Item item, int menuType) {
        if (title != null) {
            title.setText(item.getTitle());
            setTextColors(title, item.getTextColor(), item.getTextColorHover());
        }
        if (description != null) {
            setText(description, item.getDescription());
            setTextColors(description, item.getDescriptionColor(), item.getDescriptionColorHover());
        }
        if (background != null) {
            // Decoded at screen width by icon height and cropped to fill.
            setImage(background, item.getBackground(), ImageView.ScaleType.CENTER_CROP, imageWidth, iconSize);
        }
        if (icon != null) {
            setImage(icon, item.getIconUrl(), item.getIconSystemScaleType(), iconSize, iconSize);
        }
        if (iconHover != null) {
            // An item without a hover passes null, which hides the hover view.
            setImage(iconHover, item.isHasHover() ? item.getIconHoverUrl() : null,
                    ImageView.ScaleType.FIT_CENTER, iconSize, iconSize);
        }
        if (feedImage != null) {
            // Requested as a square the screen's width on each side; FIT_CENTER shows the whole
            // picture.
            setImage(feedImage, item.getImageUrl(), ImageView.ScaleType.FIT_CENTER, imageWidth, imageWidth);
        }
        if (longText != null) {
            configureLongText(item);
        }
    }

    private void configureLongText(Item item) {
        setText(longText, item.getLongText());
        if (item.getLongTextColor() != null) {
            longText.setTextColor(item.getLongTextColor());
        }
        if (spoiler != null) {
            // setText above has already hidden an empty long text, so the spoiler appears only
            // when there is text to fold. That call must stay before this check.
            boolean hasSpoiler = isShowSpoiler && longText.getVisibility() == View.VISIBLE;
            spoiler.setVisibility(hasSpoiler ? View.VISIBLE : View.GONE);
            if (hasSpoiler) {
                // A recycled row may have been left open, so each bind starts folded with the
                // arrow unturned.
                longText.setVisibility(View.GONE);
                spoiler.setRotation(0);
                // The listener is replaced on every bind and toggles from the current visibility.
                spoiler.setOnClickListener(v -> {
                    boolean isFolded = longText.getVisibility() != View.VISIBLE;
                    longText.setVisibility(isFolded ? View.VISIBLE : View.GONE);
                    // The arrow turns over while the text is open.
                    spoiler.setRotation(isFolded ? 180 : 0);
                });
            }
        }
    }

    /**
     * Empty text hides the view.
     */
    private void setText(TextView textView, String text) {
        textView.setText(text);
        // Null or empty text hides the view; any other text shows it again.
        textView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void setTextColors(TextView textView, Integer color, Integer colorHover) {
        // When no colour list comes back, the view keeps the colour it had.
        ColorStateList colors = drawingTools.getCanPressedColorStateList(color, colorHover);
        if (colors != null) {
            textView.setTextColor(colors);
        }
    }

    /**
     * A recycled row may still show the picture of its former item, so it is cleaned first; no
     * file hides the view.
     */
    private void setImage(UpdatedImage image, String fileName, ImageView.ScaleType scaleType, int width, int height) {
        image.cleanImage();
        if (fileName == null) {
            // Hidden after cleaning, so a recycled row shows no leftover picture.
            image.setVisibility(View.GONE);
        } else {
            image.setVisibility(View.VISIBLE);
            image.setScaleType(scaleType);
            image.setImageBitmapFromFile(fileName, width, height);
        }
    }
}
