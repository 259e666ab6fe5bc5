/*
 * Runs ActivationReporter.sendActivation on a separate thread, so the network request stays off
 * the caller's thread.
 */
package com.drataza.lvmediaplayer;

final class ActivationReportThread extends Thread {

	private ActivationReporter owner;

	public ActivationReportThread(ActivationReporter owner)
	{
		   this.owner = owner;
	}

	@Override
	public final void run() {
		owner.sendActivation();
	}	
}
