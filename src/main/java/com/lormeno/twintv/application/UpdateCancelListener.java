/*
 * Cancel button handler of the update prompt; it calls the splash activity's updateBackLayout
 * through the dialog runnable that created it.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class UpdateCancelListener implements DialogInterface.OnClickListener
{
    
    final SplashUpdateDialog updateTask;
    
    UpdateCancelListener(SplashUpdateDialog updateTask)
    {
        this.updateTask = updateTask;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        updateTask.splash.updateBackLayout();
    }
}
