/*
 * Keeps a list of distinct tag strings in step with a row of chip views. Each chip added to the
 * layout is also added to the list, and tapping a chip removes both. New tags come from the field
 * on an editor action, or from setTags, which clears both and sends every given string through the
 * same comma splitting. getTagsList adds the field's unsent text to a copy without changing
 * either.
 */
package com.telvozo.sjmediamir.ui.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags of a photo: a scrollable row of tags above a field for new ones. Text in the field becomes
 * tags when the keyboard's done key is pressed, one tag per comma-separated part; a tap on a tag
 * removes it.
 */
public class TagContainer extends LinearLayout {

    private LinearLayout tagsLayout;
    private EditText editText;
    /**
     * Matches the chips in tagsLayout one to one and in the same order; contains() on this list is
     * what keeps duplicates out.
     */
    private ArrayList<String> tags = new ArrayList<>();

    public TagContainer(Context context) {
        super(context);

        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        HorizontalScrollView scrollView = new HorizontalScrollView(getContext());
        tagsLayout = new LinearLayout(getContext());
        tagsLayout.setOrientation(HORIZONTAL);
        scrollView.addView(tagsLayout);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        editText = new EditText(getContext());
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Runs for any editor action, since actionId is not checked, and empties the field even
        // when every part was blank or already shown.
        editText.setOnEditorActionListener((v, actionId, event) -> {
            addTags(editText.getText().toString());
            editText.setText("");
            // Returning false lets the keyboard close as usual.
            return false;
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    /**
     * The shown tags and the text still in the field, split the same way.
     */
    public List<String> getTagsList() {
        // A copy, so the caller can change the result without touching the shown tags.
        ArrayList<String> result = new ArrayList<>(tags);
        // E.g. tags [a] with "b, a,,c" in the field give [a, b, c]: a is already there and the
        // empty part is dropped.
        for (String tag : editText.getText().toString().split(",")) {
            tag = tag.trim();
            if (!tag.isEmpty() && !result.contains(tag)) {
                result.add(tag);
            }
        }
        return result;
    }

    public void setTags(List<String> tags) {
        this.tags.clear();
        tagsLayout.removeAllViews();
        if (tags != null) {
            for (String tag : tags) {
                // Each given string is split on commas as well, so "x,y" becomes two tags and a
                // repeat later in the list is dropped.
                addTags(tag);
            }
        }
    }

    /**
     * Empty parts and tags already shown are skipped.
     */
    private void addTags(String text) {
        // split drops trailing empty parts and trim removes spaces around each comma, so " a , b
        // ," gives a and b.
        for (String tag : text.split(",")) {
            tag = tag.trim();
            if (!tag.isEmpty() && !tags.contains(tag)) {
                tags.add(tag);
                tagsLayout.addView(createTagView(tag));
            }
        }
    }

    private TextView createTagView(final String tag) {
        // Sizes are dp turned into pixels: 6 dp padding, doubled at the sides, a 12 dp corner
        // radius and margins of half the padding on every side.
        float density = getResources().getDisplayMetrics().density;
        int padding = (int) (6 * density);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.LTGRAY);
        background.setCornerRadius(12 * density);

        final TextView tagView = new TextView(getContext());
        // The cross is only drawn text; the tap is taken by the whole chip.
        tagView.setText(tag + "  \u2715");
        tagView.setTextColor(Color.BLACK);
        tagView.setBackground(background);
        tagView.setPadding(2 * padding, padding, 2 * padding, padding);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(padding / 2, padding / 2, padding / 2, padding / 2);
        tagView.setLayoutParams(layoutParams);
        tagView.setOnClickListener(v -> {
            // Removing by value is enough because the list never holds the same tag twice.
            tags.remove(tag);
            tagsLayout.removeView(tagView);
        });
        return tagView;
    }
}
