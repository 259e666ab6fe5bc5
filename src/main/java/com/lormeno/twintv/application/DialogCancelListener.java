package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * On click listener for dialogs which implements cancel behaviour.
 *
 */
final class DialogCancelListener implements DialogInterface.OnClickListener {
    /**
     * Field parentTask.
     */
    final RemoteScanTask parentTask;

    /**
     * Constructor DialogCancelListener.
     * @param remoteScanTask RemoteScanTask
     */
    DialogCancelListener(final RemoteScanTask remoteScanTask) {
        this.parentTask = remoteScanTask;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Cancels the clicked dialog; the parent task is kept but not used.
        dialog.cancel();
    }
}
