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
        screen.toggleKeyboard(true);
        // The input type is set before the fade-in ends and the soft keyboard opens, so it opens
        // in text mode. The keyboard button comes back if mode none had hidden it.
        screen.inputView.setInputType(InputType.TYPE_CLASS_TEXT);
        screen.keyboardButton.setVisibility(View.VISIBLE);
    }
}
