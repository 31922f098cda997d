/*
 * Builds one editable field of a photo-info form from a menu Item. configure picks an input view
 * by the item's type string, fills it from a saved PhotoInfoField with the same id and type, and
 * places it above a background image that is stretched to the input's size. PhotoInfoTypeSwitcher
 * dispatches on the same type in three places: building, prefilling and reading back. Each branch
 * casts configuredView to the class the builder made, so these branches must stay matched.
 * getResult packs the current input into a new PhotoInfoField, and every getter needs configure to
 * have run first.
 */
package com.telvozo.sjmediamir.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoField;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoFields;
import com.telvozo.sjmediamir.models.photo_info.PhotoInfoTypeSwitcher;
import com.telvozo.sjmediamir.ui.age_input.AgeTextView;
import com.telvozo.sjmediamir.ui.line_with_arrow.ChildChooserView;
import com.telvozo.sjmediamir.ui.line_with_arrow.LineWithArrow;
import com.telvozo.sjmediamir.ui.line_with_arrow.LocationChooserView;
import com.telvozo.sjmediamir.ui.tag.TagContainer;

public class PhotoInfoFieldView extends RelativeLayout {
    /**
     * Added as the first child in init, so the input view added later by configure draws on top of
     * it.
     */
    private UpdatedImage background;
    private Item item;
    private View configuredView;
    private PhotoInfoField photoInfoField;
    /**
     * Set from the PhotoInfoFields passed to configure. Only the location chooser's prefill reads
     * it.
     */
    private String photoName;


    public PhotoInfoFieldView(Context context) {
        // The constructors chain to the three-argument one, so init runs exactly once.
        this(context, null);
    }

    public PhotoInfoFieldView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoInfoFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        background = new UpdatedImage(getContext());
        background.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(background);
    }

    /**
     * item is null until configure runs, so calling this earlier throws NullPointerException.
     */
    public String getItemId() {
        return item.getId();
    }

    public String getType() {
        return item.getTypeFromXml();
    }

    public View getConfiguredView() {
        return configuredView;
    }

    public void configure(@NonNull Item item, PhotoInfoFields photoInfoFields) {
        this.item = item;

        // With a null type nothing else happens: no background image is loaded, no input view is
        // added, and configuredView stays null.
        String type = getType();
        if (type != null) {
            background.setImageBitmapFromFile(item.getBackground());

            // Looked up before the switch because configureAdditionalParameters, called
            // afterwards, reads photoInfoField and photoName.
            photoInfoField = findPhotoInfoField(photoInfoFields);

            new PhotoInfoTypeSwitcher().doSwitch(type, new PhotoInfoTypeSwitcher.TypeActionsInterface() {
                @Override
                public void onTypeText() {
                    configuredView = getEditText();
                }

                @Override
                public void onTypeChooseChild() {
                    configuredView = getLineWithArrow(R.layout.element_photo_info_child_chooser);
                }

                @Override
                public void onTypeTags() {
                    configuredView = getTagContainer();
                }

                @Override
                public void onTypeChoosePosition() {
                    configuredView = getLineWithArrow(R.layout.element_photo_info_location_chooser);
                }

                @Override
                public void onTypeSetAge() {
                    configuredView = getAgeTextView();
                }

                @Override
                public void onDefault() {
                    // For an unknown type no input view is added, although the background image
                    // has already been loaded.
                    configuredView = null;
                }
            });


            if (configuredView != null) {
                // The saved value is filled in before the view is attached to this layout.
                configureAdditionalParameters();
                final View finalConfiguredView = configuredView;

                // On each layout pass the input's size is copied to the background so the image
                // covers exactly the input area. The early return skips sizes that already match,
                // so no new layout is requested on every pass. The listener stays registered, so
                // the background keeps following later size changes of the input.
                configuredView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = finalConfiguredView.getWidth();
                        int height = finalConfiguredView.getHeight();
                        if (background.getLayoutParams().width == width && background.getLayoutParams().height == height)
                            return;
                        background.setLayoutParams(new LayoutParams(width, height));
                    }
                });
                // Full width, with height taken from the content. The listener above then gives
                // the background this same height.
                configuredView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                addView(configuredView);
            }
        }
    }

    public PhotoInfoField getResult() {
        return new PhotoInfoField(getItemId(), getType(), getResultObject());
    }

    public Object getResultObject() {
        // A one-element array, because the anonymous callbacks can only capture effectively final
        // locals but still need to write the result.
        final Object[] result = {null};
        String type = getType();

        if (type != null) {
            new PhotoInfoTypeSwitcher().doSwitch(type, new PhotoInfoTypeSwitcher.TypeActionsInterface() {
                @Override
                public void onTypeText() {
                    result[0] = ((EditText) configuredView).getText().toString();
                }

                @Override
                public void onTypeChooseChild() {
                    result[0] = ((ChildChooserView) configuredView).getChosenChildInfo();
                }

                @Override
                public void onTypeTags() {
                    result[0] = ((TagContainer) configuredView).getTagsList();
                }

                @Override
                public void onTypeChoosePosition() {
                    result[0] = ((LocationChooserView) configuredView).getLocationInfo();
                }

                @Override
                public void onTypeSetAge() {
                    AgeTextView ageTextView = (AgeTextView) configuredView;
                    // The age is returned as {years, months}, the same order that
                    // configureAdditionalParameters reads from getIntArrayValue.
                    result[0] = new int[]{ageTextView.getAges(), ageTextView.getMonths()};
                }

                @Override
                public void onDefault() {

                }
            });
        }

        // Stays null when the type is null or unknown.
        return result[0];
    }

    /**
     * Returns the first field whose id and type both match, ignoring case. String.valueOf turns a
     * null id into the text "null", so a null item id matches a saved field whose id is also null,
     * and nothing throws. A saved field with a null type never matches. photoName is recorded even
     * when no field matches.
     */
    private PhotoInfoField findPhotoInfoField(PhotoInfoFields photoInfoFields) {
        if (photoInfoFields != null) {
            photoName = photoInfoFields.getPhotoName();
            String id = getItemId();
            String type = getType();
            for (PhotoInfoField photoInfoField : photoInfoFields) {
                if (String.valueOf(id).equalsIgnoreCase(String.valueOf(photoInfoField.getId()))
                        && String.valueOf(type).equalsIgnoreCase(photoInfoField.getType())) {
                    return photoInfoField;
                }
            }
        }
        // Null when no fields were passed or none matches. configureAdditionalParameters then
        // fills nothing in.
        return null;
    }

    private EditText getEditText() {
        // Inflated with no parent, so the layout params from the XML are not applied. configure
        // sets its own params later.
        View rootCard = inflate(getContext(), R.layout.element_photo_info_edit_text, null);
        EditText editText = (EditText) rootCard.findViewById(R.id.edit_text);

        if (item.getTextColor() != null) {
            editText.setTextColor(item.getTextColor());
        }

        editText.setHint(item.getHint());

        if (item.getDescriptionColor() != null) {
            // The hint gets the description colour, which is kept separate from the colour of the
            // entered text.
            editText.setHintTextColor(item.getDescriptionColor());
        }

        return editText;
    }

    private void configureAdditionalParameters() {
        String type = getType();
        // Saved values are filled in only for a non-null type that has a matching saved field.
        boolean hasContent = type != null & photoInfoField != null;
        if (hasContent) {
            new PhotoInfoTypeSwitcher().doSwitch(type, new PhotoInfoTypeSwitcher.TypeActionsInterface() {
                @Override
                public void onTypeText() {
                    ((EditText) configuredView).setText(photoInfoField.getStringValue());
                }

                @Override
                public void onTypeChooseChild() {
                    ((ChildChooserView) configuredView).setChosenChildInfo(photoInfoField.getChildInfoValue());
                }

                @Override
                public void onTypeTags() {
                    ((TagContainer) configuredView).setTags(photoInfoField.getStringListValue());
                }

                @Override
                public void onTypeChoosePosition() {
                    ((LocationChooserView) configuredView).setLocation(photoInfoField.getLocationInfoValue(), photoName);
                }

                @Override
                public void onTypeSetAge() {
                    int[] ageInfo = photoInfoField.getIntArrayValue();
                    // A saved field without an int array leaves the age view empty. Otherwise
                    // index 0 holds years and index 1 holds months, and makeAgeText renders the
                    // text only after both are set.
                    if (ageInfo != null) {
                        AgeTextView ageTextView = (AgeTextView) configuredView;
                        ageTextView.setAges(ageInfo[0]);
                        ageTextView.setMonths(ageInfo[1]);
                        ageTextView.makeAgeText();
                    }
                }

                @Override
                public void onDefault() {

                }
            });

        }
    }

    private LineWithArrow getLineWithArrow(int layoutRes) {
        View rootCard = inflate(getContext(), layoutRes, null);
        LineWithArrow lineWithArrow = (LineWithArrow) rootCard.findViewById(R.id.line_with_arrow);

        // Unlike the plain text input, the chooser rows show the item title as their text,
        // alongside the hint.
        lineWithArrow.setText(item.getTitle());
        if (item.getTextColor() != null) {
            lineWithArrow.setTextColor(item.getTextColor());
        }
        lineWithArrow.setHint(item.getHint());
        if (item.getDescriptionColor() != null) {
            lineWithArrow.setHintTextColor(item.getDescriptionColor());
        }

        return lineWithArrow;
    }

    private TagContainer getTagContainer() {
        // Built in code, not inflated. Only the hint and its colour come from the item; no text
        // colour is applied.
        TagContainer tagContainer = new TagContainer(getContext());
        tagContainer.setHint(item.getHint());

        if (item.getDescriptionColor() != null) {
            tagContainer.setHintTextColor(item.getDescriptionColor());
        }

        return tagContainer;
    }


    private AgeTextView getAgeTextView() {
        View rootCard = inflate(getContext(), R.layout.element_photo_info_age_text_view, null);
        AgeTextView ageTextView = (AgeTextView) rootCard.findViewById(R.id.age_text_view);

        ageTextView.setHint(item.getHint());
        if (item.getDescriptionColor() != null) {
            // Here the description colour is used as the text colour, not as the hint colour as in
            // the other inputs.
            ageTextView.setTextColor(item.getDescriptionColor());
        }

        return ageTextView;
    }
}
