package com.lormeno.twintv.data.core;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Exit on the network error dialog: finishes the activity it was shown on.
 */
final class ExitClickListener implements DialogInterface.OnClickListener
{
    final Activity activity;

    ExitClickListener(final Activity activity)
    {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        activity.finish();
    }
}
