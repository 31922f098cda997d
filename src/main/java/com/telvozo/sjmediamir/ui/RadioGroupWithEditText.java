/*
 * Lays out a vertical column of radio buttons beside a vertical column of text views and pairs
 * them by the order they were added: the nth radio belongs to the nth text view. Tapping or
 * focusing a text view checks its radio. getCheckedId and getCheckedString turn the checked radio
 * back into an index and that row's text. clearContainers empties both columns together, so the
 * pairing stays aligned.
 */
package com.telvozo.sjmediamir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class RadioGroupWithEditText extends LinearLayout {
    private RadioGroup radioGroup;
    /**
     * Holds the text views in the same order as radioGroup's buttons, so index i in one column
     * matches index i in the other.
     */
    private LinearLayout container;


    public RadioGroupWithEditText(Context context) {
        this(context, null);
    }

    public RadioGroupWithEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        radioGroup = new RadioGroup(getContext());
        addView(radioGroup);

        container = new LinearLayout(getContext());
        container.setOrientation(VERTICAL);
        addView(container);
    }

    public void addTextView(TextView textView) {
        addViewToContainer(textView);
    }

    public void addEditText(EditText editText) {
        addViewToContainer(editText);
    }

    /**
     * Accepts any TextView, so EditText rows work the same way. Each call adds one radio and one
     * view, so both columns grow in step.
     */
    private void addViewToContainer(TextView textView) {
        final RadioButton radioButton = new RadioButton(getContext());
        radioGroup.addView(radioButton);

        container.addView(textView);

        textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    radioButton.setChecked(true);
                }
            });
        // Focus also checks the radio, which covers the case where a tap only focuses an EditText.
        textView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                radioButton.setChecked(true);
            }
        });

        // Match the radio button height to its text view once laid out
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                radioButton.getLayoutParams().height = textView.getHeight();
                radioButton.requestLayout();
                // The listener removes itself after the first pass, so the height is copied only
                // once and later size changes of the text view are not followed.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    public void clearContainers() {
        radioGroup.removeAllViews();
        container.removeAllViews();
    }

    public void setChecked(int i) {
        // An index at or beyond the number of buttons is ignored.
        if (i < radioGroup.getChildCount()) {
            ((RadioButton) radioGroup.getChildAt(i)).setChecked(true);
        }
    }

    public int getCheckedId() {
        // Stays -1 when no radio is checked, for example right after clearContainers.
        int result = -1;

        int count = radioGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            if (radioButton.isChecked()) {
                result = i;
                break;
            }
        }

        return result;
    }

    public String getCheckedString() {
        int id = getCheckedId();
        // With nothing checked the id is -1. ViewGroup.getChildAt returns null for it, instanceof
        // fails, and the method returns null.
        View result = container.getChildAt(id);
        if (result instanceof TextView) {
            return ((TextView) result).getText().toString();
        }
        return null;
    }
}
