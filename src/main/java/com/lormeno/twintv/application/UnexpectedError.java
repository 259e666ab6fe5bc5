/*
 * Fallback screen that shows a plain text view and a modal error dialog whose only button is Exit,
 * handled by UnexpectedErrorDismissListener. It sets up AndroidUtilities with this activity the
 * way TwinTVBaseActivity does, because the message dialog is shown through that shared state even
 * when this is the process's first screen.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

public class UnexpectedError extends Activity {

    @Override
    protected void onCreate(final Bundle icicle) {

        super.onCreate(icicle);
        // It may be the first screen of the process, so it registers as the current activity
        // (which shows its dialog) the way TwinTVBaseActivity does.
        AndroidUtilities.setContext(getApplicationContext());
        AndroidUtilities.initialize(this);
        final TextView view = new ZWTextView(this);
        view.setText("Hello!");
        setContentView(view);

        final AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
        exitBuilder.setMessage("Unexpected error. Please retry. If problem persists, ...");
        // Not cancelable, so back or an outside tap cannot dismiss it; the Exit button is the only
        // way out.
        exitBuilder.setCancelable(false);
        exitBuilder.setPositiveButton("Exit", new UnexpectedErrorDismissListener(this));
        final MessageDialog messageDialog = new MessageDialog(exitBuilder.create());
        messageDialog.setDialogTitle(Application.getString(TextKey.genError));
        messageDialog.setDialogIcon();
        messageDialog.showDialog(true);
    }
}
