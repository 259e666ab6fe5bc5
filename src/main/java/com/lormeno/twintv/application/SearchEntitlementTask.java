/*
 * Checks in the background whether the first licensing handler grants the search feature. Back in
 * getMediaType, it stores a new SearchDialog in the activity's exitDialog only if search is
 * granted and the activity is not finishing.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.PlaybackManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.ui.dialogs.SearchDialog;

/**
 * Async task that ascertains the presence of search via the playback manager.
 *
 */
final class SearchEntitlementTask extends AsyncTask2 {
    /**
     * Field activity.
     */
    final TwinTVBaseActivity activity;

    /**
     * Constructor for SearchEntitlementTask.
     * @param twinTVBaseActivity TwinTVBaseActivity
     */
    SearchEntitlementTask(final TwinTVBaseActivity twinTVBaseActivity) {
        this.activity = twinTVBaseActivity;
    }

    /**
     * Checks the search entitlement in background.
     * @return Object, Boolean
     */
    @Override
    protected Object doInBackground(final Object... pars) {
        // Defaults to false, so a null or empty licensing handler array, or a null first handler,
        // means no search dialog.
        Boolean showSearch = false;
        if (HandlerRegistry.getInstance().getLicensingHandlers() != null
                && HandlerRegistry.getInstance().getLicensingHandlers().length > 0
                && HandlerRegistry.getInstance().getLicensingHandlers()[0] != null) {
            PlaybackManager pm = HandlerRegistry.getInstance().getLicensingHandlers()[0];
            String logText = "TwinTVBaseActivity.createSearchPopup: " + pm.isEntitled(FeatureType.fSearch);
            // Only the result ok counts as entitled; any other EntitlementResult leaves search
            // off.
            showSearch = pm.isEntitled(FeatureType.fSearch) == EntitlementResult.ok;
        }
        return showSearch;
    }

    @Override
    protected void getMediaType(final Object result) {
        // The cast matches the Boolean that doInBackground always returns and never sets to null,
        // so unboxing in the check below does not throw.
        final Boolean entitled = (Boolean) result;
        if (!this.activity.isFinishing() && entitled) {
            this.activity.exitDialog = new SearchDialog(this.activity);
        }
    }
}
