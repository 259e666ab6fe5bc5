/*
 * Sends the remote's OK key through the first registered remote handler when the soft keyboard
 * reports Go, Send, Done or Search in the text view. It returns true only then, so other actions
 * keep their default handling.
 */
package com.lormeno.twintv.ui2.views.components;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.contract.RemoteKey;

final class RemoteTextEditorListener implements TextView.OnEditorActionListener {
	final RemoteTextView textView;

    RemoteTextEditorListener(RemoteTextView textView) {
		this.textView = textView;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		switch (actionId) {
			case EditorInfo.IME_ACTION_GO:
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_DONE:
			case EditorInfo.IME_ACTION_SEARCH:
				// Index 0 is used, so the registry must hold at least one remote handler or this
				// throws.
				HandlerRegistry.getInstance().getRemoteHandlers()[0].sendKey(textView.remoteListener, RemoteKey.ok);
				handled = true;
				break;
			default:
				break;
		}

		return handled;
	}
}
