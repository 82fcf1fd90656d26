// A small stand-in for the HorizontalNumberPicker library's view, written from the app's calls.
package com.ralsavan.horizontalnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A "-" button, the value and a "+" button, built in code. The buttons move the value by one
 * between the minimum and 99 and tell the listener; setValue keeps the value within them.
 */
public class HorizontalNumberPicker extends LinearLayout {

    private final Button minusButton;
    private final Button plusButton;
    private final TextView valueText;
    private int minValue = 0;
    private final int maxValue = 99;
    private int value = 0;
    private HorizontalNumberPickerListener listener;

    public HorizontalNumberPicker(Context context) {
        this(context, null);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        int buttonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        minusButton = new Button(context);
        minusButton.setText("-");
        minusButton.setOnClickListener(v -> changeValueBy(-1));
        valueText = new TextView(context);
        valueText.setGravity(Gravity.CENTER);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        plusButton = new Button(context);
        plusButton.setText("+");
        plusButton.setOnClickListener(v -> changeValueBy(1));

        addView(minusButton, new LayoutParams(buttonSize, buttonSize));
        addView(valueText, new LayoutParams(buttonSize, LayoutParams.WRAP_CONTENT));
        addView(plusButton, new LayoutParams(buttonSize, buttonSize));
        updateViews();
    }

    private void changeValueBy(int step) {
        int oldValue = value;
        setValue(value + step);
        if (value != oldValue && listener != null) {
            listener.onHorizontalNumberPickerChanged(this, value);
        }
    }

    private void updateViews() {
        valueText.setText(String.valueOf(value));
        minusButton.setEnabled(value > minValue);
        plusButton.setEnabled(value < maxValue);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        updateViews();
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        setValue(value);
    }

    public void setListener(HorizontalNumberPickerListener listener) {
        this.listener = listener;
    }
}
