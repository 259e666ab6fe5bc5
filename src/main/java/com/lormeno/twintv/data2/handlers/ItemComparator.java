package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.RecordingState;

import java.util.Comparator;

/**
 * Class providing the comparator for the items.
 */
final class ItemComparator implements Comparator {
	final IViewHandler handler;
	ItemComparator(final IViewHandler parent) {
		this.handler = parent;
	}
	/**
	 * Type-specific comparison method for the {@link Comparator} interface.
	 *
	 * @param key1 The first item.
	 * @param key2 The second item.
	 *
	 * @return The result of the comparison (less than zero, zero or greater
	 *         than zero if, respectively, the first item is "less than" the
	 *         other, equal to the other or "greater than" the other.
	 */
	@Override
	public final int compare(Object key1, Object key2) {
		// Orders by state ordinal first, so n is 0 only for equal states. Within one state,
		// in-progress recordings sort by end plus padding ascending, completed ones by start minus
		// padding descending, and all others by start minus padding ascending. Every item must be
		// a Recording.
		int n = 0;
		Entity item1 = (Entity) key1;
		Entity item2 = (Entity) key2;
		int order1 = ((Recording) item1).getState().ordinal();
		int order2 = ((Recording) item2).getState().ordinal();
		n = order1 - order2;
		if (n == 0) {
			int pos1 = 0;
			int pos2 = 0;
			if ((((Recording) item1).getState() == ((Recording) item2).getState()) && (((Recording) item1).getState() == RecordingState.inprogress)) {
				pos1 = ((Recording) item1).getProgram().getEndTime() + ((Recording) item1).getPadAfter();
				pos2 = ((Recording) item2).getProgram().getEndTime() + ((Recording) item2).getPadAfter();
			} else {
				pos1 = ((Recording) item1).getProgram().getStartTime() - ((Recording) item1).getPadBefore();
				pos2 = ((Recording) item2).getProgram().getStartTime() - ((Recording) item2).getPadBefore();
			}
			if ((((Recording) item1).getState() == ((Recording) item2).getState()) && (((Recording) item1).getState() == RecordingState.completed)) {
				n = pos2 - pos1;
			} else {
				n = pos1 - pos2;
			}
			
			
		}
		return n;
	}
}
