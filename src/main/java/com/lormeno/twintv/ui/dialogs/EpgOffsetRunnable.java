package com.lormeno.twintv.ui.dialogs;

import com.lormeno.twintv.data.core.Settings2;

final class EpgOffsetRunnable implements Runnable {
    final StartOverDialog dialog;

    EpgOffsetRunnable(StartOverDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        // A non-numeric "epg.days.offset" throws NumberFormatException. Today's index is -offset,
        // so this shows today again.
        int offset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));
        dialog.selectDay(-offset);
    }
}
