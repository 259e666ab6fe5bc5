package com.lormeno.twintv.ui2.dialog;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;

/**
 * Click listener that opens the URL configured under
 * "SystemMessage.UiControl.action".
 *
 * @see MessageDialog
 */
final class OpenUrlClickListener implements View.OnClickListener {

    /**
     Creates the listener.
     @param -MessageDialog: The dialog the button belongs to.
     @see MessageDialog
     */
    OpenUrlClickListener(final MessageDialog owner) {
        this.owner = owner;
    }
    /**
     Starts a view intent for the configured URL in a new task.
     @param - View: The clicked view.
     @see AndroidUtilities
     */
    @Override
    public final void onClick(final View v) {
        final Uri uri = Uri.parse(Settings2.getConfigValue(
                "SystemMessage.UiControl.action", ""));
        final Intent intent = new Intent("android.intent.action.VIEW", uri);
        // FLAG_ACTIVITY_NEW_TASK starts the viewer in a task separate from this activity's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When no app handles the URI, startActivity throws ActivityNotFoundException, and this
        // method does not catch it.
        AndroidUtilities.getActivity().startActivity(intent);
    }

    final MessageDialog owner;
}
