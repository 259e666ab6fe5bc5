package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p>
 * Receiver for updates that need immediate action on the settings page
 * </p>
 */
final class SettingsReceiver extends BroadcastReceiver
{
    final AbstractSettingsActivity activity;
    
    /**
     * Constructor used by the owning settings activity.
     */
    SettingsReceiver(AbstractSettingsActivity activity)
    {
        this.activity = activity;
    }
    
    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Matches on the intent's type, not its action. A match closes the activity; anything else
        // refreshes the back button.
        if (intent.getType().equals(AbstractSettingsActivity.whateverAction))
        {
            activity.finish();
        }
        else
        {
            activity.updateBackButton();
        }
    }
    
}
