/*
 * Builds and shows the update prompt over the splash screen from the given update properties. The
 * message is the most specific text available. OK opens the store page through UpdateOkListener. A
 * Cancel button backed by UpdateCancelListener appears only when the update is not forced.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

import java.util.Properties;

/* package */final class SplashUpdateDialog implements Runnable
{
    final Splash     splash;
    final Properties properties;
    
    SplashUpdateDialog(Splash splash, Properties _properties)
    {
        this.splash = splash;
        properties = _properties;
    }
    
    @Override
    public final void run()
    {
        String customer = UserSession.getInstance().getCustomer().getCustomerId();
        // Lookup order is description.<customerId>, then description, then the localised default;
        // for customer id 42, description.42 is tried first.
        String message = properties.getProperty("description." + customer);
        if (message == null)
        {
            message = properties.getProperty("description");
        }
        if (message == null)
        {
            message = Application.getString(TextKey.popupUpdateDescription);
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(splash);
        builder.setIcon(R.drawable.icon);
        builder.setTitle(Application.getString(TextKey.popupUpdateTitle));
        builder.setMessage(message);
        // Not cancelable, as Splash's other dialogs: Back leaves it open for its buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(Application.getString(TextKey.popupUpdateOk), new UpdateOkListener(this));
        // A forced update gets no Cancel button, and since the dialog is not cancelable, OK is its
        // only way out.
        if (!splash.isForcedUpdate(properties))
        {
            builder.setNegativeButton(Application.getString(TextKey.popupUpdateCancel), new UpdateCancelListener(this));
        }
        
        new MessageDialog(builder.create()).showDialog(true);
    }
}
