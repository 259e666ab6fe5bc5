package com.lormeno.twintv.ui2.views.components;

import android.view.MotionEvent;
import android.view.View;

/**
 * Tells the remote scroll view while the joystick is being touched, so that it leaves the touch
 * to the joystick instead of scrolling.
 */
final class JoystickTouchListener implements View.OnTouchListener {
    final RemoteScrollLayoutListener owner;

    JoystickTouchListener(RemoteScrollLayoutListener owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return RemoteScrollView.onJoystickTouch(owner.scrollView, event);
    }
}
