/*
 * Shows an age as Russian text of years and months and lets the user change it through a dialog
 * with two number pickers. The fields ages and months hold the value. setAges and setMonths only
 * store it, so makeAgeText must be called after them for the text to change. The dialog's OK
 * button sets both fields and rebuilds the text itself, while Cancel leaves everything as it was.
 */
package com.telvozo.sjmediamir.ui.age_input;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telvozo.sjmediamir.R;

/**
 * Text showing an age in years and months, e.g. "2 года 3 месяца"; a tap opens a dialog with a
 * picker for each.
 */
public class AgeTextView extends TextView {

    /**
     * Upper ends of the pickers, which all start at 0, so the dialog offers 0 to 18 years and 0 to
     * 11 months.
     */
    private static final int MAX_AGES = 18;
    private static final int MAX_MONTHS = 11;

    private int ages;
    private int months;

    public AgeTextView(Context context) {
        this(context, null);
    }

    public AgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOnClickListener(v -> showAgeDialog());
    }

    public int getAges() {
        return ages;
    }

    public void setAges(int ages) {
        this.ages = ages;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    /**
     * Zero years and zero months leave the text empty, so the hint shows; a zero part is left out,
     * so 0 years 5 months gives "5 месяцев".
     */
    public void makeAgeText() {
        String text = "";
        if (ages != 0) {
            text = ages + " " + getWordForm(ages, "год", "года", "лет");
        }
        if (months != 0) {
            text += (text.isEmpty() ? "" : " ") + months + " " + getWordForm(months, "месяц", "месяца", "месяцев");
        }
        setText(text);
    }

    /**
     * Russian word form for a count: 1, 21 take the first; 2-4, 22-24 the second; 0, 5-20, 25
     * the third.
     */
    private static String getWordForm(int count, String one, String few, String many) {
        // The teens rule is checked first: 112 has last two digits 12 and gets "лет" although its
        // last digit is 2, while 21 ends in 1 and gets "год". A negative count gives negative
        // remainders and falls through to the third form.
        int lastTwoDigits = count % 100;
        int lastDigit = count % 10;
        if (lastTwoDigits >= 11 && lastTwoDigits <= 14) {
            return many;
        } else if (lastDigit == 1) {
            return one;
        } else if (lastDigit >= 2 && lastDigit <= 4) {
            return few;
        }
        return many;
    }

    private void showAgeDialog() {
        // The pickers open on the current values, so reopening the dialog shows the last choice.
        final NumberPicker agesPicker = createPicker(MAX_AGES, ages);
        final NumberPicker monthsPicker = createPicker(MAX_MONTHS, months);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        layout.addView(agesPicker);
        layout.addView(createLabel("лет"));
        layout.addView(monthsPicker);
        layout.addView(createLabel("мес."));

        // The dialog's title is the view's own hint text.
        new AlertDialog.Builder(getContext())
                .setTitle(getHint())
                .setView(layout)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // The fields change only on OK.
                    ages = agesPicker.getValue();
                    months = monthsPicker.getValue();
                    makeAgeText();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private NumberPicker createPicker(int maxValue, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setValue(value);
        return picker;
    }

    private TextView createLabel(String text) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setPadding(8, 0, 16, 0);
        return label;
    }
}
