/*
 * Builds a compound input widget made of a title label and an edit field, styled first from its
 * XML attributes and then from a matching `Item` in a list. `init` inflates the layout, copies the
 * XML attributes onto the two children and then hides both. The caller must call `setId(String)`
 * and then `findAndConfigure`. Only when an `Item` id matches are the `Item` overrides applied and
 * the children shown. The background image is loaded asynchronously through an `UpdatedImage` and
 * applied to the root layout when its bitmap arrives.
 */
package com.telvozo.sjmediamir.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.menu.Item;

import java.util.List;

public class TitledEditText extends LinearLayout {

    private Context context;
    private TextView editFieldTitle;
    private EditText editField;
    private String id;
    private boolean isTitleSet;

    public TitledEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Reads the attributes with no default style attribute or resource, so only the XML and
        // theme values count; the array must be recycled after the loop.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TitledEditText, 0, 0);

        // Inflating with this view as root attaches the layout's children here, which is why the
        // `findViewById` lookups below can succeed.
        inflate(context, R.layout.element_titled_edit_text, this);

        editFieldTitle = (TextView) findViewById(R.id.edit_field_title);
        editField = (EditText) findViewById(R.id.edit_field);
        // `getIndexCount` covers only attributes actually present in the XML, so missing ones keep
        // the `EditText` defaults, and `isTitleSet` stays false when no title attribute is given.
        for(int i = 0; i < typedArray.getIndexCount(); i++){

            int attr = typedArray.getIndex(i);

            // attr is the index of the attribute within the TitledEditText styleable
            switch (attr) {
                case R.styleable.TitledEditText_android_maxLines:
                    final int maxLines = typedArray.getInt(attr, 1);
                    editField.setMaxLines(maxLines);
                    break;

                case R.styleable.TitledEditText_android_inputType:
                    final int inputType = typedArray.getInt(attr, InputType.TYPE_NULL);
                    editField.setInputType(inputType);
                    // Matches only the exact text-plus-password flag combination; for example, a
                    // password input that also sets `textNoSuggestions` has extra bits, fails this
                    // test and keeps its default typeface.
                    if (inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        final Typeface typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
                        editField.setTypeface(typeface, 0);
                    }
                    break;

                case R.styleable.TitledEditText_android_imeOptions:
                    final int imeOptions = typedArray.getInt(attr, EditorInfo.IME_NULL);
                    editField.setImeOptions(imeOptions);
                    break;

                case R.styleable.TitledEditText_title:
                    final String defaultTitle = typedArray.getString(attr);
                    editFieldTitle.setText(defaultTitle);
                    // Later gates both the title's visibility and whether the `Item` title and
                    // title colour may override it.
                    isTitleSet = true;
                    break;

                case R.styleable.TitledEditText_hint:
                    final String defaultHint = typedArray.getString(attr);
                    editField.setHint(defaultHint);
                    break;
            }
        }

        typedArray.recycle();

        // Both children stay hidden until `findAndConfigure` finds a matching `Item`, so with no
        // match the widget shows nothing.
        editFieldTitle.setVisibility(GONE);
        editField.setVisibility(GONE);
    }

    /**
     * This string id is separate from the `View`'s integer id and is used only to match `Item`
     * ids.
     */
    public void setId(String id) {
        this.id = id;
    }

    public Editable getText() {
        return editField.getText();
    }

    public void setError(CharSequence error) {
        editField.setError(error);
    }

    /**
     * Does nothing while no id is set. Only the first matching `Item` is applied, and the match
     * ignores case, so id "Login" matches an `Item` id of "login".
     */
    public void findAndConfigure(@NonNull List<Item> itemList) {

        if (id != null) {

            for(Item i : itemList) {

                if (id.equalsIgnoreCase(i.getId())) {

                    configure(i);

                    if (isTitleSet) {
                        editFieldTitle.setVisibility(VISIBLE);
                    }
                    editField.setVisibility(VISIBLE);
                    break;
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void configure(@NonNull Item item) {
        // Starts an asynchronous load; the background may appear after the children become
        // visible.
        setBackground(item.getBackground());
        if (isTitleSet) {
            String title = item.getTitle();
            // A null or empty `Item` value leaves the title from the XML attribute in place; hint
            // and colours follow the same rule below.
            if (title != null && !title.isEmpty()) {
                editFieldTitle.setText(title);
            }
            Integer titleColor = item.getTitleColor();
            if (titleColor != null) {
                editFieldTitle.setTextColor(titleColor);
            }
        }
        Integer textColor = item.getTextColor();
        if (textColor != null) {
            editField.setTextColor(textColor);
        }
        String hint = item.getHint();
        if (hint != null && !hint.isEmpty()) {
            editField.setHint(hint);
        }
        Integer hintColor = item.getHintColor();
        if (hintColor != null) {
            editField.setHintTextColor(hintColor);
        }
    }

    /**
     * A null file name leaves the current background unchanged. The `UpdatedImage` serves here
     * only as a bitmap loader and is not added to this layout.
     */
    private void setBackground(String backgroundFileName) {
        if (backgroundFileName != null) {
            final UpdatedImage updatedImage = new UpdatedImage(context);
            updatedImage.setUpdatedImageListener(new UpdatedImage.UpdatedImageListener() {

                @Override
                public void onSetImage() {}

                @Override
                public void onGetBitmap(Bitmap bitmap) {
                    if (bitmap != null) {
                        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.titled_edit_text_root_layout);
                        linearLayout.setBackground(drawable);
                    }
                    // Runs even when the bitmap is null: it cancels the loader's update task and
                    // clears its `ImageView` once the bitmap has been handed over.
                    updatedImage.cleanImage();
                }
            });
            updatedImage.setImageBitmapFromFile(backgroundFileName);
        }
    }
}
