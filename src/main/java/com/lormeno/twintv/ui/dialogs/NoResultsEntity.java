/*
 * Placeholder entity that SearchTask adds to an otherwise empty search result so the result
 * catalog always has at least one child.
 */
package com.lormeno.twintv.ui.dialogs;

import com.lormeno.twintv.data.entities.Entity;

final class NoResultsEntity extends Entity {

	final SearchTask searchTask;

	NoResultsEntity(SearchTask task) {
		searchTask = task;
	}

	@Override
    public String getUniqueId() {
	    return null;
    }

	@Override
    public String getTitle() {
	    // A fixed string is the only non-null value; the three id getters return null.
	    return "search/noresults";
    }

	@Override
    public String getId() {
	    return null;
    }

	@Override
    public String getAlias() {
	    return null;
    }

}
