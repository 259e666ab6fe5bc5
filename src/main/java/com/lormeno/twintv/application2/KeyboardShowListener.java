package com.lormeno.twintv.application2;

import android.content.Context;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

/**
 * Once the keyboard layer has faded in, puts the focus in the input field and opens the soft
 * keyboard.
 */
final class KeyboardShowListener implements Animation.AnimationListener
{
    final RemoteScreen screen;

    KeyboardShowListener(final RemoteScreen rcs)
    {
        screen = rcs;
    }

    public final void onAnimationStart(Animation animation)
    {
    }

    public final void onAnimationRepeat(Animation animation)
    {
    }

    public final void onAnimationEnd(Animation animation)
    {
        screen.inputView.requestFocus();
        ((InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(screen.inputView, InputMethodManager.SHOW_IMPLICIT);
    }
}
