/*
 * When the date-time picker dialog is dismissed with a time selected, this clears the active
 * horizontal list and passes that time to the detail screen. If no time is selected, it does
 * nothing.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

import com.lormeno.twintv.ui.views.components.HorizontalListView;

final class DetailDismissListener implements DialogInterface.OnDismissListener {

    public final void onDismiss(DialogInterface dialog) {
        if (detailScreen.dateTimePicker.getSelectedTime() != null) {
            HorizontalListView.clearActive();
            DetailScreen.selectTime(this.detailScreen, this.detailScreen.dateTimePicker.getSelectedTime());
        }

    }

    final DetailScreen detailScreen;

    DetailDismissListener(DetailScreen detailScreen) {
        this.detailScreen = detailScreen;
    }
}
