package com.lormeno.twintv.data2.handlers;

final class ViewUpdateTask implements Runnable{
	final IViewHandler handler;
	ViewUpdateTask(IViewHandler forHandler){
		this.handler = forHandler;
	}

	@Override
	public final void run() {
		// A failure in keepPlaybackSessionAlive is only printed, so the exception never escapes run().
		try {
			IViewHandler.keepPlaybackSessionAlive(handler);
		} catch (ServiceException e) {
			e.printStackTrace();
		}
	}
}
