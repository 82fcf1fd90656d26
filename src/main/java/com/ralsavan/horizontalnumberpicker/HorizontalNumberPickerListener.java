package com.ralsavan.horizontalnumberpicker;

/**
 * Interface definition for a callback to be invoked when the horizontal number picker changes.
 */
public interface HorizontalNumberPickerListener {

    /**
     * Called to notify that the value of the horizontal number picker has changed.
     */
    void onHorizontalNumberPickerChanged(HorizontalNumberPicker horizontalNumberPicker, int value);
}
