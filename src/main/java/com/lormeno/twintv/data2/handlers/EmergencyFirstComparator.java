package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.AlertLevel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScheduledItem;

import java.util.Comparator;

/**
 * Orders emergency messages first, then newer before older by timestamp in seconds.
 */
final class EmergencyFirstComparator implements Comparator{
	final IViewHandler handler;
	
	EmergencyFirstComparator(IViewHandler forHandler){
		handler = forHandler;
	}

	@Override
	public final int compare(Object e1, Object e2) {
		int rv = 0;
		
		Entity item0 = (Entity)e1;
		Entity item1 = (Entity)e2;
		int emergency0 = ((ScheduledItem)item0).getLevel() == AlertLevel.emergency ? 1 : 0;
		int emergency1 = ((ScheduledItem)item1).getLevel() == AlertLevel.emergency ? 1 : 0;
		// If only e1 is an emergency, rv = 0 - 1 = -1 and e1 sorts first. Two emergencies, or two
		// non-emergencies, give 0.
		rv = emergency1 - emergency0; //we dont need -1 but 0 might be good
		if(rv == 0){//both are equal, sort by date
			// Timestamps are cut to whole seconds, so items within the same second compare equal.
			int timestamp0 = (int)(((ScheduledItem)item0).getTimestamp() / 1000);
			int timestamp1 = (int)(((ScheduledItem)item1).getTimestamp() / 1000);
			rv = timestamp1 - timestamp0; //we dont need -1 but 0 might be good
		}
		return rv;
	}

}
