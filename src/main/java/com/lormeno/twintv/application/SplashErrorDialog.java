package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

/**
 * Show an error dialog with an exit button to shut down app.
 */
final class SplashErrorDialog implements Runnable
{
    final Splash splash;
    
    SplashErrorDialog(Splash splash)
    {
        this.splash = splash;
    }
    
    @Override
    public final void run()
    {
        try
        {
            // No dialog is built once the splash is finishing.
            if (!splash.isFinishing())
            {

                AlertDialog.Builder builder = new AlertDialog.Builder(splash);

                builder.setMessage(Application.getString(TextKey.errNetworkProblems));
                // Not cancelable, so only a button closes the dialog.
                builder.setCancelable(false);
                builder.setPositiveButton(Application.getString(TextKey.genExit), new SplashErrorExitListener(this));

                // A neutral button appears only when this config title is set. It has no listener,
                // and the same check is passed to showDialog.
                if (Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null)
                {
                    builder.setNeutralButton(Settings2.getConfigValue("SystemMessage.UiControl.title", ""), null);
                }
                MessageDialog dialog = new MessageDialog(builder.create());
                dialog.setDialogTitle(Application.getString(TextKey.genError));

                dialog.setDialogIcon();
                dialog.showDialog(true, Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null ? true : false);

            }
        }
        catch (Exception e)
        {
            // Any exception while building or showing the dialog is printed and swallowed.
            e.printStackTrace();
        }
    }
    
}
