package com.lormeno.twintv.application2;

import android.view.ViewGroup;
import android.view.animation.Animation;

/**
 * Once the keyboard layer has faded out, takes it off the screen: left in place it would still
 * catch every touch meant for the keys beneath.
 */
final class KeyboardHideListener implements Animation.AnimationListener, Runnable
{
    final RemoteScreen screen;
    final ViewGroup layer;

    KeyboardHideListener(final RemoteScreen rcs, final ViewGroup layer)
    {
        screen = rcs;
        this.layer = layer;
    }

    public final void onAnimationStart(Animation animation)
    {
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationEnd(Animation animation)
    {
        screen.inputView.clearFocus();
        // Posted: a view must not be removed while its parent is drawing it.
        layer.post(this);
    }

    public final void run()
    {
        layer.removeView(screen.keyboardLayer);
    }
}
