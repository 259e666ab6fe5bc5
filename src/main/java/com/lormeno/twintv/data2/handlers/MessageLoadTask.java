/*
 * Runnable that loads messages through the handler, then schedules messagesInitTask again while
 * the scheduler still accepts work.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.UserSession;

import java.util.concurrent.TimeUnit;

final class MessageLoadTask implements Runnable{
	final IViewHandler handler;
	MessageLoadTask(IViewHandler forHandler){
		this.handler = forHandler;
	}

	@Override
	public final void run() {
		handler.loadMessages();
		
		int messageRefreshTimeout = UserSession.getInstance().getCustomer().getSelectedIndex();
		if (!handler.scheduler.isShutdown() && !handler.scheduler.isTerminated()){					
			// The delay is the minute value converted to seconds, so 5 gives 300; zero or negative
			// falls back to 3600 seconds.
			handler.messageRefreshTask = handler.scheduler.schedule(handler.messagesInitTask, messageRefreshTimeout > 0 ? messageRefreshTimeout * 60 : 3600, TimeUnit.SECONDS);
		}
	}
}
