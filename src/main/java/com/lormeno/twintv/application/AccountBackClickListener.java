/*
 * Forwards a click on its view to SettingsAccount's onBackPressed, so the on-screen back control
 * acts like the Back key.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class AccountBackClickListener implements View.OnClickListener
{
    
    final SettingsAccount activity;
    
    AccountBackClickListener(SettingsAccount activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
        activity.onBackPressed();
    }
}
