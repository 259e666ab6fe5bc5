/*
 * When the date and time picker closes, the listener scrolls the overview to the picked time.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class EpgOverviewDismissListener implements DialogInterface.OnDismissListener {
    final EpgOverview epgOverview;

    EpgOverviewDismissListener(EpgOverview epgOverview) {
        this.epgOverview = epgOverview;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // No selection, given as null, means no scroll.
        if (this.epgOverview.dateTimePicker.getSelectedTime() != null) {
            this.epgOverview.scrollToTime(this.epgOverview.dateTimePicker.getSelectedTime());
        }
    }
}
