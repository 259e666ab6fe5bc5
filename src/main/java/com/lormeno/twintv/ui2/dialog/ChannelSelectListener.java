package com.lormeno.twintv.ui2.dialog;

import com.lormeno.twintv.data.entities.Catalog;

/**
 * Listener for a channel being selected.
 */
public interface ChannelSelectListener {
	
	/**
	 * Called when a channel was selected.
	 * @param channel
	 */
	public void onChannelSelected(Catalog channel);

}
