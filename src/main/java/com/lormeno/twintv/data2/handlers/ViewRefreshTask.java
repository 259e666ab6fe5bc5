/*
 * Runnable that shows the network error on the current activity; run does not use the stored
 * handler.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.core.AndroidUtilities;

final class ViewRefreshTask implements Runnable{
	final IViewHandler handler;
	
	ViewRefreshTask(IViewHandler forHandler){
		this.handler = forHandler;
	}
	
	@Override
	public final void run() {
		AndroidUtilities.showNetworkError(AndroidUtilities.getActivity());
	}
}
