/*
 * Background task that builds the item list for a MenuDialog. It starts from the child items of
 * the dialog's data-source section and removes items that should not be offered. It then marks the
 * selection, hands the filtered list to populateMenu, and finally flags the dialog as loaded.
 */
package com.lormeno.twintv.ui.dialogs;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.PlaybackManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class LegacyInitTask extends AsyncTask2
{

  LegacyInitTask(MenuDialog menudialog)
  {
    super();
    dialog = menudialog;
  }

  @Override
  protected final Object doInBackground(Object params[])
  {
    List tabs = null;
    // Without a data source, the menu is populated from an empty list rather than failing.
    if(dialog.dataSource == null) {
        tabs = new ArrayList();
    }
    else {
      tabs = dialog.dataSource.getSection().getChildItems();
    }
    // Only the first registered licensing handler decides entitlement.
    final PlaybackManager client = HandlerRegistry.getInstance().getLicensingHandlers()[0];
    for(Iterator it = tabs.iterator(); it.hasNext();)
    {
      final PopupButton item = (PopupButton)it.next();
      Action entry = item.getAction();
      Catalog catalog = entry.getItems2();
      if(catalog == null) {
        // Items without a catalog survive only if their alias contains "settings" in any case,
        // e.g. "UserSettings".
        if(!item.getAlias().toLowerCase().contains("settings")) 
          it.remove();
      }
      else {
        client.isEntitled(catalog.getKind());
        // Because && binds tighter than ||, an item is removed when it has no children and needs a
        // refresh, or when it is not entitled. For example, 0 children, no refresh needed and
        // entitled means the item is kept.
        if(catalog.loadChildren().size() == 0 && catalog.isNeedsRefresh() || client.isEntitled(catalog.getKind()) != EntitlementResult.ok) 
          it.remove();
      }
    }

    MenuDialog.markSelected(tabs);
    dialog.populateMenu(tabs);

    return null;
  }

  @Override
  protected final void getMediaType(Object result)
  {
    // The result is ignored; doInBackground always returns null.
    dialog.loaded = true;
  }

  final MenuDialog dialog;
}
