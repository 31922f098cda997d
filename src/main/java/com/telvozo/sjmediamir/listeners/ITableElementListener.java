/*
 * Callback given the HorizontalNumberPicker whose current value has changed.
 */
package com.telvozo.sjmediamir.listeners;

import com.telvozo.sjmediamir.ui.HorizontalNumberPicker;

public interface ITableElementListener {

    void onCurrentValueChange(HorizontalNumberPicker pickerView);
}
