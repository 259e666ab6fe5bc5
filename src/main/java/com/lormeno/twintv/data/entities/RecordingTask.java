/*
 * Adds a single recording in the background through the first recording handler. The view, if any,
 * is disabled in getAlias. In getMediaType the result is cast to the ServiceException that
 * doInBackground returns; a non-null exception shows its error title and message in a dialog, and
 * the view is enabled again.
 */
package com.lormeno.twintv.data.entities;

import android.app.Activity;
import android.view.View;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.contract.RecordingManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

/**
 * Helper class for asynchronous recording.
 */
final class RecordingTask extends AsyncTask2
{
    // Fields
    final View    view;
    final Action  action;
    final Trigger session;

    /**
     * Constructor.
     */
    RecordingTask(Action action, View view, Trigger session)
    {
        super();

        this.action   = action;
        this.view     = view;
        this.session  = session;
    }

    /**
     * Create the recording in the background.
     */
    @Override
    protected final Object doInBackground(Object... reminders)
    {
        // The varargs are cast to Recording[], so callers must pass a Recording array, as Action
        // does.
        return createRecording((Recording[]) reminders);
    }

    /**
     * Notify the caller.
     */
    @Override
    protected final void getMediaType(Object result)
    {
        // Check for errors.
        final ServiceException exception = (ServiceException) result;

        // A null result means the add succeeded, so no dialog is shown.
        if (exception != null)
        {
            Activity currentActivity = AndroidUtilities.getActivity();
            String title = exception.getErrorInfo().getTitle();
            String description = exception.getErrorInfo().getMessage();
            MessageDialog msgD = new MessageDialog(currentActivity, description, title, SystemMessage.getUiControlStrings(), false);
            msgD.showDialog(true, SystemMessage.getUiControlStrings() != null);
        }

        // Re-enabled whether or not the add failed.
        if (view != null)
        {
            view.setEnabled(true);
        }
    }

    /**
     * Disable interaction with the view.
     */
    @Override
    protected final void getAlias()
    {
        if (view != null)
        {
            view.setEnabled(false);
        }
    }

    /**
     * Create the specified recording.
     */
    private ServiceException createRecording(Recording... recordings)
    {
        // Define locals.
        ServiceException exception = null;
        final String[] parameters = new String[4];

        // Create a recording.
        try
        {
            final RecordingManager manager = HandlerRegistry.getInstance().getRecordingHandlers()[0];

            // Only the first recording is added and logged. Action always passes a one-element
            // array.
            manager.add(recordings[0]);
            parameters[0] = recordings[0].getUniqueId();
        }
        catch (final ServiceException e)
        {
            parameters[0] = null;
            // On failure the exception is returned without logging, and it becomes the dialog's
            // content.
            return e;
        }

        // Log the action.
        parameters[1] = recordings[0].getProgram().getUniqueId();

        // Logged as "NPVRCreate" with the recording id and its program id. The other slots stay
        // null, and the method returns null.
        HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(session, "NPVRCreate", parameters);

        return exception;
    }
}
