/*
 * Forwards a click on its view to SettingsLanguageSelection's onBackPressed, so the on-screen back
 * control acts like the Back key.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class LanguageSelectionBackClickListener implements View.OnClickListener
{
    
    final SettingsLanguageSelection activity;
    
    LanguageSelectionBackClickListener(SettingsLanguageSelection activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View v)
    {
        activity.onBackPressed();
    }
    
}
