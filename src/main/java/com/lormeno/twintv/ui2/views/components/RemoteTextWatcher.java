/*
 * Mirrors the text view to the remote. The text is captured before each edit; if it differs
 * afterwards, the whole new string is sent through the first registered remote handler.
 */
package com.lormeno.twintv.ui2.views.components;

import android.text.Editable;
import android.text.TextWatcher;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class RemoteTextWatcher implements TextWatcher {
	final RemoteTextView textView;
	String previousText;

    RemoteTextWatcher(RemoteTextView textView) {
		this.textView = textView;
	}
			
	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		previousText = s.toString();
	}

	@Override
	public final void afterTextChanged(Editable s) {

		// An edit that leaves the text equal, such as replacing "a" with "a", sends nothing.
		if (!s.toString().equals(previousText)) {
			HandlerRegistry.getInstance().getRemoteHandlers()[0].sendTextInput(textView.remoteListener, s.toString());
		}
	}
}
