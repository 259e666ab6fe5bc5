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
        screen.toggleKeyboard(true);
        // The input type is set before the fade-in ends and the soft keyboard opens, so it opens
        // in number mode. The keyboard button comes back if mode none had hidden it.
        screen.inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        screen.keyboardButton.setVisibility(View.VISIBLE);
    }
}
