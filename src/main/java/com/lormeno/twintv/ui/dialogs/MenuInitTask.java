/*
 * Precomputes menu visibility for every button on every guide screen of the current customer. Each
 * button not yet present in MenuDialog.visibilityCache gets a true or false entry. Visible buttons
 * also get a state drawable in drawableCache. A catalog whose kind is null counts as entitled
 * without asking the first licensing handler.
 */
package com.lormeno.twintv.ui.dialogs;

import android.graphics.drawable.StateListDrawable;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.PlaybackManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.Iterator;

final class MenuInitTask extends AsyncTask2
{
  @Override
  protected final Object doInBackground(Object[] params)
  {
    PlaybackManager client = HandlerRegistry.getInstance().getLicensingHandlers()[0];
    Application app = UserSession.getInstance().getCustomer();
    for(Iterator screens = app.getGuideItems().iterator(); screens.hasNext();)
    {
    	for(Iterator buttons = ((ScreenInfo)screens.next()).getChildItems().iterator(); buttons.hasNext();)
    	{
    		PopupButton item = (PopupButton)buttons.next();
    		// Buttons already cached are skipped, so a repeated run only evaluates new buttons.
    		if(MenuDialog.visibilityCache.get(item) == null)
    		{
    			Action entry = item.getAction();
    			Catalog catalog = entry.getItems2();
    			boolean flag = false;
    			if(catalog != null)
    			{
    				// A button is shown when its kind is null or entitled, and its catalog either
    				// has children or does not need a refresh. For example, kind null, 0 children
    				// and needing a refresh means hidden.
    				if((catalog.getKind() == null || client.isEntitled(catalog.getKind()) == EntitlementResult.ok) && (catalog.loadChildren().size() > 0 || !catalog.isNeedsRefresh()))
    					flag = true;
    			} else
    			if(item.getAlias().toLowerCase().contains("settings"))
    				flag = true;
    			// False is cached as well, so hidden buttons are not re-evaluated either.
    			MenuDialog.visibilityCache.put(item, flag);
    			if(flag)
    			{
    				// Drawables are built only for visible buttons.
    				StateListDrawable drawable = MenuDialog.createItemDrawable(item);
    				MenuDialog.drawableCache.put(item, drawable);
    			}
    		}
    	}
    }
    
    return null;
  }
}
