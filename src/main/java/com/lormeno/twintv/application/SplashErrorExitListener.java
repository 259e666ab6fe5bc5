/*
 * Exit button handler for the splash error dialog; it finishes the splash activity reached through
 * the dialog runnable that created it.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class SplashErrorExitListener implements DialogInterface.OnClickListener
{
    final SplashErrorDialog errorDialog;
    
    SplashErrorExitListener(SplashErrorDialog errorDialog)
    {
        this.errorDialog = errorDialog;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        errorDialog.splash.finish();
    }
    
}
