package com.lormeno.twintv.application2;

import android.text.InputType;
import android.view.View;

/**
 * Runnable that switches the remote screen's input panel to numeric entry and shows it. It touches
 * views, so it must run on the UI thread.
 */
final class ShowNumberInput implements Runnable
{
    final RemoteScreen screen;

    ShowNumberInput(final RemoteScreen rcs)
    {
        screen = rcs;
    }

    public final void run()
    {
        RemoteScreen.access$2800(screen, true);
        // The input type is set before the panel becomes visible, so the panel opens already in
        // number mode.
        screen.inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
        screen.inputPanel.setVisibility(View.VISIBLE);
    }
}
