/*
 * Runnable that tells the MenuMore adapter its data changed, so the list redraws its rows from
 * MenuMore.items.
 */
package com.lormeno.twintv.application;

final class MenuMoreRefresher
          implements Runnable
{

          @Override
          public final void run()
          {
                    menu.adapter.notifyDataSetChanged();
          }

          final MenuMore menu;

          MenuMoreRefresher(MenuMore menu)
          {
                    this.menu = menu;
          }
}
