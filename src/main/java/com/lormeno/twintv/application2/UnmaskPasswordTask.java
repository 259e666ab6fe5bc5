/*
 * Runnable that clears the input field's transformation, so the remote screen shows typed text
 * unmasked.
 */
package com.lormeno.twintv.application2;

final class UnmaskPasswordTask implements Runnable
{
    final RemoteScreen screen;

    UnmaskPasswordTask(final RemoteScreen rcs)
    {
        screen = rcs;
    }

    public final void run()
    {
        screen.inputView.setTransformationMethod(null);
    }
}
