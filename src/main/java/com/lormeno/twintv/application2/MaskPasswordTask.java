/*
 * Runnable that masks the remote screen's input field with the password transformation;
 * UnmaskPasswordTask undoes this.
 */
package com.lormeno.twintv.application2;

import android.text.method.PasswordTransformationMethod;

final class MaskPasswordTask implements Runnable
{
    final RemoteScreen screen;

    MaskPasswordTask(final RemoteScreen rcs)
    {
        screen = rcs;
    }

    public final void run()
    {
        screen.inputView.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }
}
