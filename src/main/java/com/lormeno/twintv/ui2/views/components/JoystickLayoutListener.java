package com.lormeno.twintv.ui2.views.components;

import android.view.ViewTreeObserver;

/**
 * Places the joystick's circles after its first layout pass, then stops listening.
 */
final class JoystickLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final JoystickView joystick;

    JoystickLayoutListener(JoystickView owner) {
        joystick = owner;
    }

    @Override
    public final void onGlobalLayout() {
        joystick.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        joystick.post(new JoystickLayoutTask(this));
    }
}
