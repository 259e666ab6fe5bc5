/*
 * Forwards a click on its view to the owning settings activity's onBackPressed, so an on-screen
 * back control acts like the Back key.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class AboutBackClickListener implements View.OnClickListener
{
    
    final AbstractSettingsActivity activity;
    
    AboutBackClickListener(AbstractSettingsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(View arg0)
    {
        activity.onBackPressed();
    }
    
}
