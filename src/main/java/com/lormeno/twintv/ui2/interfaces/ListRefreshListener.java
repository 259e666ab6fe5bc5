package com.lormeno.twintv.ui2.interfaces;

import android.view.View;

/**
 * Told when a list view has refreshed its content.
 */
public interface ListRefreshListener {
    void onListRefreshed(View listRefreshed);
}
