/*
 * Forwards a click on its view to SettingsChangeMasterPin's onBackPressed, so the on-screen back
 * control acts like the Back key.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class ChangeMasterPinBackClickListener implements View.OnClickListener
{
    
    final SettingsChangeMasterPin activity;
    
    ChangeMasterPinBackClickListener(SettingsChangeMasterPin activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
        activity.onBackPressed();
    }
}
