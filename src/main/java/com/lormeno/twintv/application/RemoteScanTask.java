package com.lormeno.twintv.application;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application2.RemoteScreen;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.contract.RemoteDeviceManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

/**
 * AsyncTask which scans for remote devices and opens the remote screen.
 *
 */
final class RemoteScanTask extends AsyncTask2 {

    /**
     * Field activity.
     */
    final TwinTVBaseActivity activity;

    /**
     * Constructor RemoteScanTask.
     * @param twinTVBaseActivity TwinTVBaseActivity
     */
    RemoteScanTask(final TwinTVBaseActivity twinTVBaseActivity) {
        this.activity = twinTVBaseActivity;
    }

    /**
     * Field progressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Field remoteManager.
     */
    private RemoteDeviceManager remoteManager;

    @Override
    protected Object doInBackground(final Object... params) {
        return this.scanForRemotes();
    }

    /**
     * If a progress dialog was shown but no longer shows, the result is dropped and the remote
     * screen is not opened.
     */
    @Override
    protected void getMediaType(final Object result) {
        // dismiss the progressdialog
        if (this.progressDialog != null) {
            if (!this.progressDialog.isShowing()) {
                return;
            }
            this.progressDialog.dismiss();

            // A first scan that still found no devices shows an info popup instead of the remote
            // screen; no popup appears if the activity is finishing.
            if (this.remoteManager.getRemoteDevices().size() <= 0) {
                // show a popup with more info
                // about the remote control
                if (!this.activity.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setMessage(Application.getString(TextKey.errRCNoNexx));
                    builder.setCancelable(false);
                    // The OK button only cancels the popup.
                    builder.setPositiveButton(Application.getString(TextKey.genOk), new DialogCancelListener(this));
                    MessageDialog dialog = new MessageDialog(builder.create());
                    dialog.setDialogTitle(Application.getString(TextKey.popupRCNoNexxTitle));
                    dialog.setDialogIcon();
                    dialog.showDialog(true);
                }
                return;
            }
        }

        // Reached when devices were known before the scan, or when the first scan found some.
        Intent intent = new Intent(this.activity, RemoteScreen.class);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.push_bottom_in, R.anim.remain_visible);
    }

    /**
     * remoteManager is set here and must be set before doInBackground runs, since scanForRemotes
     * uses it. A progress dialog is shown only when no devices are known yet, i.e. before the
     * first scan.
     */
    @Override
    protected void getAlias() {
        this.remoteManager = HandlerRegistry.getInstance().getRemoteHandlers()[0];

        //only show a progress for the first scan
        if (this.remoteManager.getRemoteDevices().size() == 0) {
            // show the progress dialog, required
            // to show there is something happening
            this.progressDialog = ProgressDialog.show(AndroidUtilities.getActivity(), "",
                    Application.getString(TextKey.genLoading), false);
        }
    }

    /**
     * Scans for remote devices; the first scan starts the manager and waits a second.
     * @return always null
     */
    private String scanForRemotes() {
        // scan for remote devices
        if (this.remoteManager.getRemoteDevices().size() > 0) {
            this.remoteManager.scan();
        } else {

            // On the first scan the manager is started before scanning, and the wait gives the
            // scan one second before the device count is checked.
            this.remoteManager.start();
            this.remoteManager.scan();

            try {
                // An interruption cuts the wait short and is only printed.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

}
