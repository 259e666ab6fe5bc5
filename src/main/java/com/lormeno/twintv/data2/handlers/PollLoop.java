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
				if(this.handler.pollCountdown > 0L) {
					current = this.handler.pollCountdown;
					this.handler.pollCountdown = current - 1L;
				} else if(this.handler.pollCountdown < 0L) {
					current = this.handler.pollCountdown;
					this.handler.pollCountdown = current + 1L;
				} else {
					this.handler.checkStatus();
				}

				Thread.sleep(1000L);
				++this.ticks;
				// ticks must exceed 300, so periodicCheck runs on every 301st pass.
				if(this.ticks > 300) {
					this.ticks = 0;
					this.handler.periodicCheck();
				}
			} catch (InterruptedException e) {
				IViewHandler.handleInterrupt(this.handler);
				e.printStackTrace();
				break;
			}
		}

	}
}
