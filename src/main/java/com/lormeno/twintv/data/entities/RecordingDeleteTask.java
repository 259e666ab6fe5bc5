/*
 * Background task that deletes one recording and reports any failure in a dialog. doInBackground
 * runs deleteRecording, which returns a ServiceException instead of throwing it. getMediaType
 * takes that result as its argument. getAlias disables the view, and getMediaType enables it
 * again.
 */
package com.lormeno.twintv.data.entities;

import android.view.View;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class RecordingDeleteTask extends AsyncTask2
{
    final Action presenter;
    final View view;
    final Trigger session;
    
    RecordingDeleteTask(final Action presenter, final View view, final Trigger session) {
        this.presenter = presenter;
        this.view = view;
        this.session = session;
    }
    
    @Override
    public final Object doInBackground(final Object[] array) {
        // The passed array must really be a Recording[] at runtime or the cast throws, and only
        // its first element is used.
        return this.deleteRecording((Recording[])array);
    }
    
    @Override
    protected final void getMediaType(final Object result) {
        // A null result means the removal succeeded, so no dialog appears and only the view is
        // re-enabled.
        final ServiceException ex = (ServiceException)result;
        if (ex != null) {
            new MessageDialog(AndroidUtilities.getActivity(), ex.getErrorInfo().getMessage(), ex.getErrorInfo().getTitle(), SystemMessage.getUiControlStrings(), false).showDialog(true, SystemMessage.getUiControlStrings() != null);
        }
        if (this.view != null) {
            this.view.setEnabled(true);
        }
    }
    
    @Override
    protected final void getAlias() {
        if (this.view != null) {
            this.view.setEnabled(false);
        }
    }
    
    private ServiceException deleteRecording(final Recording... array) {
        try {
            // Only the first registered recording handler is asked, and only for array[0]. A
            // ServiceException is returned at once, so nothing is logged for a failed delete.
            HandlerRegistry.getInstance().getRecordingHandlers()[0].remove(array[0]);
        }
        catch (ServiceException ex) {
            return ex;
        }
        // Four slots are allocated, but only the first is filled, with the recording id, and the
        // rest stay null.
        final String[] params = new String[4];
        params[0] = array[0].getId();
        HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(this.session, "NPVRDelete", params);
        return null;
    }
}
