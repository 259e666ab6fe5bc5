package com.lormeno.twintv.data2.handlers;

import android.util.Log;

import com.lormeno.twintv.data.entities.Entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class HandlerUtilities {

	/**
	 * Only an "id" entry in the query has an effect. The list is then cut down in place to the
	 * entity with that unique id, or to its first element if none matches. Null or empty lists
	 * come back unchanged.
	 */
	public static List postProcess(HashMap query, List queryResult) {
		if ((queryResult != null) && !queryResult.isEmpty()) {
			// Filter on the "id" query parameter only
			if ((query != null) && !query.isEmpty() && query.containsKey("id")) {
				String id = (String) query.get("id");
				Entity found = null;
				Iterator iter2 = queryResult.iterator();
				while (iter2.hasNext()) {
					Entity current = (Entity) iter2.next();
					if (current.getUniqueId().equals(id)) {
						found = current;
						break;
					}
				}

				Object first = queryResult.get(0);
				// Clear the list of result
				queryResult.clear();
				// If the requested fragment is found add it to the result
				if (found != null) {
					queryResult.add(found);
				} else {
					// Add the first fragment to the result
					Log.w("TWINTV", "HandlerUtilities.postProcess fragment id [" + id + "] was not found returning first one");
					queryResult.add(first);
				}
			}
		}
		return queryResult;
	}

}
