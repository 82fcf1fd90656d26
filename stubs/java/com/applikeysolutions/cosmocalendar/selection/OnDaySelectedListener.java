// A small stand-in for the CosmoCalendar library's OnDaySelectedListener, written from the app's calls.
package com.applikeysolutions.cosmocalendar.selection;

/**
 * Called after each change of the selection.
 */
public interface OnDaySelectedListener {
    void onDaySelected();
}
