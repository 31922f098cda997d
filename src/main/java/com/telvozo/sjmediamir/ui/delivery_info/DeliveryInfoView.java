package com.telvozo.sjmediamir.ui.delivery_info;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvozo.sjmediamir.models.menu.Group;
import com.telvozo.sjmediamir.models.menu.Item;
import com.telvozo.sjmediamir.tools.DateFormatter;
import com.telvozo.sjmediamir.tools.SharedPreferencesHelper;
import com.telvozo.sjmediamir.ui.RadioGroupWithEditText;

import java.util.Date;

/**
 * Delivery parameters of an order: one of the trade points of the user's group, or an address
 * typed in the last line, and the delivery date. The choice is remembered for the next order.
 */
public class DeliveryInfoView extends LinearLayout {

    private static final String PREF_CHECKED_ID = "delivery_info_checked_id";
    private static final String PREF_ADDRESS = "delivery_info_address";
    private static final String DATE_FORMAT = "dd.MM.yyyy";

    private RadioGroupWithEditText radioGroup;
    private EditText addressText;
    private DatePicker datePicker;
    private OnClickListener onDoneClickListener;

    public DeliveryInfoView(Context context) {
        super(context);

        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        // 16 dp in pixels, truncated; at density 3 this is 48 px. There is no bottom padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, 0);

        addView(createTitle("Место доставки:"));
        radioGroup = new RadioGroupWithEditText(getContext());
        addView(radioGroup);

        addressText = new EditText(getContext());
        // Not added here: configureRadioButtons places it as the last radio line.
        addressText.setHint("Другой адрес...");
        addressText.setSingleLine(true);
        addressText.setInputType(InputType.TYPE_CLASS_TEXT);
        addressText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done acts like the done button. Returning true consumes it; without a
        // listener, false leaves the default handling.
        addressText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE && onDoneClickListener != null) {
                onDoneClickListener.onClick(this);
                return true;
            }
            return false;
        });

        addView(createTitle("Дата доставки:"));
        datePicker = new DatePicker(getContext());
        // Spinners only, with no calendar.
        datePicker.setCalendarViewShown(false);
        // Delivery can't be in the past.
        datePicker.setMinDate(new Date().getTime() - 1000);
        addView(datePicker);
    }

    private TextView createTitle(String text) {
        TextView title = new TextView(getContext());
        title.setText(text);
        return title;
    }

    /**
     * One radio line per trade point of the group, titled by the point's item title, then the line
     * for a typed address. The line and address chosen last time are set again.
     */
    public void configureRadioButtons(Group group) {
        // Old lines are cleared, so repeated calls do not duplicate them.
        radioGroup.clearContainers();
        if (group.getItems() != null) {
            for (Item item : group.getItems()) {
                TextView textView = new TextView(getContext());
                textView.setText(item.getTitle());
                radioGroup.addTextView(textView);
            }
        }
        // The address line always comes last, after every trade point.
        radioGroup.addEditText(addressText);

        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(getContext());
        // -1 means nothing was saved; nothing is checked then.
        int checkedId = sharedPreferencesHelper.readInt(PREF_CHECKED_ID, -1);
        if (checkedId >= 0) {
            radioGroup.setChecked(checkedId);
        }
        addressText.setText(sharedPreferencesHelper.readString(PREF_ADDRESS));
    }

    public void setOnDoneClickListener(OnClickListener onDoneClickListener) {
        this.onDoneClickListener = onDoneClickListener;
    }

    /**
     * The checked trade point or typed address, trimmed; empty when nothing is checked.
     */
    public String getCheckedText() {
        String checkedText = radioGroup.getCheckedString();
        // A null checked string becomes "".
        return checkedText == null ? "" : checkedText.trim();
    }

    public void savePreferences() {
        SharedPreferencesHelper sharedPreferencesHelper = new SharedPreferencesHelper(getContext());
        // The typed address is saved even when a trade point is checked, so it reappears next
        // time.
        sharedPreferencesHelper.writeInt(PREF_CHECKED_ID, radioGroup.getCheckedId());
        sharedPreferencesHelper.writeString(PREF_ADDRESS, addressText.getText().toString());
    }

    /**
     * The picked date as dd.MM.yyyy.
     */
    public String getDeliveryDate() {
        DateFormatter dateFormatter = new DateFormatter();
        // DatePicker months are 0-based, January being 0; the value is passed on unchanged.
        dateFormatter.setDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return dateFormatter.getDateStr(DATE_FORMAT);
    }
}
