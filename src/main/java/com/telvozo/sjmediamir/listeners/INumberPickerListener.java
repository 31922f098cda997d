/*
 * Callback that receives the new int each time a picker's current value changes.
 */
package com.telvozo.sjmediamir.listeners;

public interface INumberPickerListener {
    void onCurrentValueChanged(int value);
}
