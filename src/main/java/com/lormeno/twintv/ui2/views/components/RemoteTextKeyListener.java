/*
 * Sends the remote's OK key through the first registered remote handler when D-pad centre or Enter
 * is pressed in the text view.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.KeyEvent;
import android.view.View;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.contract.RemoteKey;

final class RemoteTextKeyListener implements View.OnKeyListener {
	final RemoteTextView textView;

    RemoteTextKeyListener(RemoteTextView textView) {
		this.textView = textView;
	}

	@Override
	public final boolean onKey(View currentView, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only key-down sends, so one press yields one OK; the matching key-up is not consumed and
		// passes on.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_CENTER:
				case KeyEvent.KEYCODE_ENTER:
					HandlerRegistry.getInstance().getRemoteHandlers()[0].sendKey(textView.remoteListener, RemoteKey.ok);
					handled = true;
					break;
				default:
					break;
			}
		}

		return handled;
	}
}
