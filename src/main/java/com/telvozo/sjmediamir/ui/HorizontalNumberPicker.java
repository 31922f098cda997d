/*
 * Implements a horizontal integer picker: an inflated layout with an edit field between minus and
 * plus buttons, kept within a minimum and a maximum. A press on either button steps the value
 * once, and holding it starts a timer that keeps stepping every 100 ms until the touch ends.
 * Stepped changes go through the text field: setting the text fires the watcher, which trims
 * leading zeros, parses the number into currentValue, clamps it to the maximum and notifies the
 * listener. Auto-repeat and keyboard hiding only work when the context is an Activity.
 */
package com.telvozo.sjmediamir.ui;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telvozo.sjmediamir.R;
import com.telvozo.sjmediamir.listeners.INumberPickerListener;

import java.util.Timer;
import java.util.TimerTask;

public class HorizontalNumberPicker extends LinearLayout {

    private final static int MINUS_BUTTON_ID = 0;
    private final static int PLUS_BUTTON_ID = 1;
    private EditText numberText;
    private ImageButton minusButton;
    private ImageButton plusButton;
    /**
     * Defaults span the whole int range, so stepping is unbounded until setMinimumValue or
     * setMaximumValue narrows it.
     */
    private int minimumValue = Integer.MIN_VALUE;
    private int maximumValue = Integer.MAX_VALUE;
    private int currentValue = 0;
    /**
     * Set on touch down and cleared on up or cancel; the repeat timer reads it on the UI thread to
     * decide whether to step again or stop.
     */
    private boolean canFastChange = false;
    private INumberPickerListener numberPickerListener;
    /**
     * Stays null when the context is not an Activity, because the failed cast is caught and only
     * printed.
     */
    private Activity activity;

    public HorizontalNumberPicker(Context context) {
        super(context);
        init();
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        try {
            activity = (Activity) getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }
        View view = inflate(getContext(), R.layout.element_number_picker, this);
        numberText = (EditText) view.findViewById(R.id.count);
        minusButton = (ImageButton) view.findViewById(R.id.minus);
        plusButton = (ImageButton) view.findViewById(R.id.plus);
        // The watcher is attached only after this first text is set, so the initial 0 is shown
        // without notifying anyone.
        numberText.setText(String.valueOf(currentValue));
        numberText.addTextChangedListener(countTextWatcher);
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(numberText.getWindowToken(), 0);
        }
        minusButton.setOnTouchListener(onMinusButtonTouchListener);
        plusButton.setOnTouchListener(onPlusButtonTouchListener);
        minusButton.setOnLongClickListener(onMinusButtonLongClickListener);
        plusButton.setOnLongClickListener(onPlusButtonLongClickListener);
    }

    // True for empty text or text with a leading zero that needs trimming
    private boolean checkStartZero(String text) {
        boolean startZero = false;
        if (text != null) {
            // A lone "0" has length 1 and is not flagged, so it is not rewritten again.
            if (text.length() == 0 || ((text.length() > 1) & (text.startsWith("0")))) {
                startZero = true;
            }
        }
        return startZero;
    }

    // Strips leading zeros, keeping a single "0" if nothing else remains
    private String deleteStartZeros(String text) {
        String newText = "";
        if (text.length() == 0) {
            newText = "0";
        } else {
            char[] charArray = text.toCharArray();
            int startIndex = 0;
            for (char item : charArray) {
                // 48 is the character '0'; for "007" startIndex ends at 2 and the result is "7".
                if (item == 48) {
                    ++startIndex;
                } else {
                    break;
                }
            }
            // An all-zero text would leave nothing, so one zero is kept: for "000" startIndex 3
            // becomes 2 and the result is "0".
            if (startIndex == charArray.length) {
                --startIndex;
            }
            newText = new String(charArray).substring(startIndex, charArray.length);
        }
        return newText;
    }

    /**
     * Setting the text also runs countTextWatcher, which parses it back into currentValue before
     * the listener is called here.
     */
    private void setNumberText(int value) {
        numberText.setText(String.valueOf(value));
        currentValueChanged();
    }

    private void setMinimizedValue() {
        // The pre-decrement updates the field before the text is set; at the minimum nothing
        // changes and no listener call is made.
        if (currentValue > minimumValue) {
            setNumberText(--currentValue);
        }
    }

    private void setMaximizedValue() {
        if (currentValue < maximumValue) {
            setNumberText(++currentValue);
        }
    }

    // Repeats the change every 100 ms until the button is released
    private void startLongClickedTimer(final int buttonId) {
        // Each long click creates a new Timer; it cancels itself on its first tick after
        // canFastChange becomes false, or on its first tick at all without an activity.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (canFastChange) {
                            increaseOrDecreaseValue(buttonId);
                        } else {
                            timer.cancel();
                            timer.purge();
                        }
                    });
                } else {
                    timer.cancel();
                }
            }
        }, 0, 100);
    }

    /**
     * Touch down steps once at once; a long press that follows then starts the repeating steps.
     * Focus moves to the field on every touch event.
     */
    public void onTouchButton(MotionEvent event, int buttonId) {
        if ((event.getAction() == MotionEvent.ACTION_UP) |
                (event.getAction() == MotionEvent.ACTION_CANCEL)) {
            canFastChange = false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            canFastChange = true;
            increaseOrDecreaseValue(buttonId);
        }
        numberText.requestFocus();
    }

    private void increaseOrDecreaseValue(int buttonId) {
        // Any id other than the two button constants is ignored.
        switch (buttonId) {
            case MINUS_BUTTON_ID: {
                setMinimizedValue();
                break;
            }
            case PLUS_BUTTON_ID: {
                setMaximizedValue();
                break;
            }
            default: {
                break;
            }
        }
    }

    private void currentValueChanged() {
        if (numberPickerListener != null) {
            numberPickerListener.onCurrentValueChanged(currentValue);
        }
    }

    public int getMinimumValue() {
        return minimumValue;
    }

    public void setMinimumValue(int minimumValue) {
        this.minimumValue = minimumValue;
    }

    public int getMaximumValue() {
        return maximumValue;
    }

    public void setMaximumValue(int maximumValue) {
        this.maximumValue = maximumValue;
    }

    public int getCurrentValue() {
        return currentValue;
    }

    /**
     * Out-of-range values throw NumberFormatException before anything changes; the field is set
     * before the text so the watcher parses the same value.
     */
    public void setCurrentValue(int currentValue) {
        if (currentValue < minimumValue) {
            throw new NumberFormatException("current value mustn't be less than minimum value");
        }
        if (currentValue > maximumValue) {
            throw new NumberFormatException("current value mustn't be greater than maximum value");
        }
        this.currentValue = currentValue;
        setNumberText(currentValue);
    }

    public void setNumberPickerListener(INumberPickerListener numberPickerListener) {
        this.numberPickerListener = numberPickerListener;
    }

    public void setShowButtons(boolean isShowButtons) {
        // GONE frees the buttons' space in the layout, unlike INVISIBLE.
        minusButton.setVisibility(isShowButtons ? VISIBLE : GONE);
        plusButton.setVisibility(isShowButtons ? VISIBLE : GONE);
    }

    private TextWatcher countTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Trimming rewrites the text, which re-enters this method with the cleaned value, e.g.
            // "05" becomes "5" and an emptied field becomes "0"; only that second pass parses and
            // notifies.
            if (checkStartZero(text)) {
                numberText.setText(deleteStartZeros(text));
            } else {
                try {
                    currentValue = Integer.parseInt(text);
                    // Only the upper bound is applied while typing; a larger value is replaced by
                    // the maximum, and the rewritten text passes through here again.
                    if (currentValue > maximumValue) {
                        currentValue = maximumValue;
                        numberText.setText(String.valueOf(currentValue));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                currentValueChanged();
            }
        }
    };

    /**
     * Holding the button starts auto-repeat in the minus direction; the value has already stepped
     * once on touch down.
     */
    private OnLongClickListener onMinusButtonLongClickListener = view -> {
        startLongClickedTimer(MINUS_BUTTON_ID);
        return false;
    };

    private OnLongClickListener onPlusButtonLongClickListener = view -> {
        startLongClickedTimer(PLUS_BUTTON_ID);
        return false;
    };

    /**
     * Returning false lets the button's own touch handling continue, which is what detects the
     * long press that starts the repeat timer.
     */
    private OnTouchListener onMinusButtonTouchListener = (view, motionEvent) -> {
        onTouchButton(motionEvent, MINUS_BUTTON_ID);
        return false;
    };

    private OnTouchListener onPlusButtonTouchListener = (view, motionEvent) -> {
        onTouchButton(motionEvent, PLUS_BUTTON_ID);
        return false;
    };

}
