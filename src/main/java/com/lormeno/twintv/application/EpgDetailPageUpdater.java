/*
 * On the UI thread, invalidates every view on the detail page so that time-dependent drawing is
 * redone.
 */
package com.lormeno.twintv.application;

import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.layout.DisplayUtils;

final class EpgDetailPageUpdater implements Runnable {
    final EpgDetailPageTask task;

    EpgDetailPageUpdater(EpgDetailPageTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // The page root is looked up on each run rather than kept.
        DisplayUtils.invalidateAll((ViewGroup) this.task.epgDetail.findViewById(R.id.page));
    }
}
