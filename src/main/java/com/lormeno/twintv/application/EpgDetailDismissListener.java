/*
 * When the day picker dialog closes, the listener copies the picked time into the detail screen.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class EpgDetailDismissListener implements DialogInterface.OnDismissListener {
    final EpgDetail epgDetail;

    EpgDetailDismissListener(EpgDetail epgDetail) {
        this.epgDetail = epgDetail;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // A null selection leaves the current time unchanged.
        if (this.epgDetail.dayPicker.getSelectedTime() != null) {
            this.epgDetail.setCurrentTime(this.epgDetail.dayPicker.getSelectedTime());
        }
    }
}
