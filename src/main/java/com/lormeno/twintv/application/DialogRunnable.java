/*
 * Shows a MessageDialog with a SystemMessage's message and title. The activity is looked up from
 * AndroidUtilities when the runnable runs, not when it is built.
 */
package com.lormeno.twintv.application;

import android.app.Activity;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

/**
 * Class DialogRunnable.
 *
 */
final class DialogRunnable implements Runnable {
    /**
     * Field source.
     */
    final SystemMessage source;

    /**
     * Constructor DialogRunnable.
     * @param systemMessage SystemMessage
     */
    DialogRunnable(final SystemMessage systemMessage) {
        this.source = systemMessage;
    }

    @Override
    public final void run() {
        Activity activity = AndroidUtilities.getActivity();
        MessageDialog dialog;
        dialog = new MessageDialog(
                activity,
                this.source.getMessage(),
                this.source.getTitle(),
                SystemMessage.getUiControlStrings(),
                true);

        // The second flag is true only when SystemMessage has UI control strings, the same static
        // value passed to the constructor above.
        dialog.showDialog(true, SystemMessage.getUiControlStrings() != null);
    }
}
