/*
 * Pairs a radio button with a text field so that using the field selects its option: tapping or
 * focusing the field checks the radio, and losing focus hides the soft keyboard. A caller reads
 * the choice with isChecked and the typed value with getText.
 */
package com.telvozo.sjmediamir.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.tools.SomeMethods;

public class RadioEditText extends LinearLayout {
    private RadioButton radioButton;
    private EditText editText;


    public RadioEditText(Context context) {
        // The constructors chain to the three-argument one, so init runs only once.
        this(context, null);
    }

    public RadioEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }


    private void init() {
        // Inflating into this layout makes the radio button and the field its children, so
        // findViewById can reach them.
        inflate(getContext(), R.layout.element_radioedittext, this);
        radioButton = (RadioButton) findViewById(R.id.radio_button);
        editText = (EditText) findViewById(R.id.edit_text);

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on a field that already has focus cause no focus change, so the click
                // listener checks the radio for those taps.
                radioButton.setChecked(true);
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The first tap only focuses the field, so focus checks the radio too. Hides the
                // keyboard when focus leaves, so it doesn't stay open over other controls.
                if (hasFocus) {
                    radioButton.setChecked(true);
                } else {
                    SomeMethods.hideSoftKeyboard(getContext(), editText);
                }
            }
        });
    }

    public boolean isChecked() {
        return radioButton.isChecked();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        // Returns the typed text whether or not the radio is checked. A caller combines it with
        // isChecked.
        return editText.getText().toString();
    }
}
