/*
 * Builds a view for a catalog entity at a given CatalogLevel, from an optional row view, a
 * navigation state and a catalog map.
 */
package com.lormeno.twintv.application2;

import android.view.View;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Entity;

import java.util.Map;

public interface ViewFactory {

    View createView(View row, NavigationCursor viewState, Entity entity, CatalogLevel catLevel, Map catalogRef);

}
