package com.lormeno.twintv.data2.handlers;

final class PollLoop implements Runnable {
	final IViewHandler handler;
	private int ticks = 0;

	PollLoop(IViewHandler handler) {
		this.handler = handler;
	}

	/**
	 * Runs about once per second until the scheduler shuts down or the thread is interrupted.
	 */
	public final void run() {
		while(!this.handler.scheduler.isShutdown() && !this.handler.scheduler.isTerminated()) {
			long current;
			try {
				// move the countdown one second towards zero, poll once it is reached
				if(this.handler.loggingSeconds > 0L) {
					current = this.handler.loggingSeconds;
					this.handler.loggingSeconds = current - 1L;
				} else if(this.handler.loggingSeconds < 0L) {
					current = this.handler.loggingSeconds;
					this.handler.loggingSeconds = current + 1L;
				} else {
					this.handler.shouldClientLog();
				}

				Thread.sleep(1000L);
				++this.ticks;
				// ticks must exceed 300, so saveLoggingTimes runs on every 301st pass.
				if(this.ticks > 300) {
					this.ticks = 0;
					this.handler.saveLoggingTimes();
				}
			} catch (InterruptedException e) {
				IViewHandler.clearCountDownThread(this.handler);
				e.printStackTrace();
				break;
			}
		}

	}
}
