package com.lormeno.twintv.ui2.views.components;

/**
 * Runs after a directional fling has moved the circles, and moves them back to the centre.
 */
final class JoystickMoveEndTask implements Runnable {
    final JoystickMoveListener listener;

    JoystickMoveEndTask(JoystickMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.joystick.animateFling(JoystickDirection.CENTER, listener.scale);
    }
}
