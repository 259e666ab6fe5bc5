/*
 * Shows a non-cancelable dialog with the given title and message over the splash screen, unless
 * the splash activity is finishing.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

/**
 * Show a message dialog with an exit button
 */
final class SplashMessageDialog implements Runnable
{
    final Splash   splash;
    final String   title;
    final String   message;
    final String[] buttons;

    
    SplashMessageDialog(Splash splash, String message, String[] errorButtons, String title)
    {
        this.splash = splash;
        this.message = message;
        buttons = errorButtons;
        this.title = title;
    }
    
    @Override
    public void run()
    {
        if (!splash.isFinishing())
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(splash);
            builder.setMessage(message);
            builder.setCancelable(false);
            // The Exit button's handler receives this runnable.
            builder.setPositiveButton(Application.getString(TextKey.genExit), new AccountResetListener(this));
            
            // A neutral button is added only when exactly two labels are given, and only the first
            // label is used; it has no click listener.
            if ((buttons != null) && (buttons.length == 2))
            {
                builder.setNeutralButton(buttons[0], null);
            }
            MessageDialog dialog = new MessageDialog(builder.create());
            dialog.setDialogTitle(title);
            
            dialog.setDialogIcon();
            // The second argument repeats that check, so it is true only when the neutral button
            // exists.
            dialog.showDialog(true, ((buttons != null) && (buttons.length == 2)) ? true : false);
        }
    }

}
