/*
 * Clears MenuDialog's static caches, then reloads the dialog's items, using initializeLegacy when
 * useNewLoader is set and loadItems otherwise.
 */
package com.lormeno.twintv.ui.dialogs;

final class RefreshRunnable
  implements Runnable
{
  RefreshRunnable(MenuDialog menudialog)
  {
    dialog = menudialog;
  }

  @Override
  public final void run()
  {
    MenuDialog.clearCache();
    if(MenuDialog.useNewLoader) {
      dialog.initializeLegacy();
    }
    else {
      dialog.loadItems();
    }
  }

  final MenuDialog dialog;
}
