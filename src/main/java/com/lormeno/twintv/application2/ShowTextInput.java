package com.lormeno.twintv.application2;

import android.text.InputType;
import android.view.View;

/**
 * Text-entry counterpart of ShowNumberInput. It also touches views, so it must run on the UI
 * thread.
 */
final class ShowTextInput implements Runnable
{
    final RemoteScreen screen;

    ShowTextInput(final RemoteScreen rcs)
    {
        screen = rcs;
    }

    public final void run()
    {
        RemoteScreen.access$2800(screen, true);
        // The input type is set before the panel becomes visible, so the panel opens already in
        // text mode.
        screen.inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        screen.inputPanel.setVisibility(View.VISIBLE);
    }
}
