/*
 * Scheduled by TextInputSender; clears the handler's text-input flag when the timer fires.
 */
package com.lormeno.twintv.data2.handlers;

final class TextInputResetTask implements Runnable {
	final TextInputSender sender;
	TextInputResetTask(TextInputSender sender) {
		this.sender = sender;
	}
	@Override
	public final void run() {
		this.sender.handler.textInputActive = false;
	}
}
