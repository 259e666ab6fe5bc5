package com.lormeno.twintv.ui.dialogs;

import com.lormeno.twintv.data.core.Settings;

final class EpgOffsetRunnable implements Runnable {
    final StartOverDialog dialog;

    EpgOffsetRunnable(StartOverDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // A non-numeric "epg.days.offset" throws NumberFormatException. A value of "2" shifts the
        // days by -2.
        int offset = Integer.parseInt(Settings.getConfigValue("epg.days.offset", "0"));
        dialog.adjustDaysOffset(-offset);
    }
}
