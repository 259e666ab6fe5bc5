/*
 * Shows the splash screen's spinner image and starts its frame animation, and does nothing when
 * the layout has no spinner. The spinner's drawable must be an AnimationDrawable for the cast.
 */
package com.lormeno.twintv.application;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lormeno.twintv.R;

/**
 * Show splash spinner.
 */
final class SplashShowSpinner implements Runnable
{
    final Splash splash;
    
    SplashShowSpinner(Splash splash)
    {
        this.splash = splash;
    }
    
    @Override
    public void run()
    {
        ImageView spinner = (ImageView) splash.findViewById(R.id.page_splash_spinner);
        if (spinner != null)
        {
            spinner.setVisibility(View.VISIBLE);
            ((AnimationDrawable) spinner.getDrawable()).start();
        }
    }
    
}
