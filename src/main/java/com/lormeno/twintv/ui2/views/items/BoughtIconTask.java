/*
 * Checks in the background whether an asset is entitled and, if it is, marks its ItemView with the
 * bought icon. doInBackground asks the first registered licensing handler, so at least one handler
 * must exist. getMediaType casts its argument to EntitlementResult. Only for ok or geoBlocked does
 * it replace the icons in itemView.iconsView with a one-item list; any other result leaves the
 * icons as they were.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.ArrayList;

final class BoughtIconTask extends AsyncTask2 {
    final ItemView itemView;
    final Entity asset;

    BoughtIconTask(ItemView itemview, Entity entity) {
        this.itemView = itemview;
        this.asset = entity;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        return HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(asset);
    }

    @Override
    protected final void getMediaType(Object obj) {
        EntitlementResult entitlementresult = (EntitlementResult) obj;
        if (entitlementresult == EntitlementResult.ok || entitlementresult == EntitlementResult.geoBlocked) {
            ArrayList arraylist = new ArrayList();
            arraylist.add(AndroidUtilities.getContext().getResources().getDrawable(R.drawable.icon_info_video_bought));
            itemView.setIcons(itemView.iconsView, arraylist);
        }
    }
}
