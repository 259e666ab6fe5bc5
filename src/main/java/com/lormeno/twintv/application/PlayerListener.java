package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.dialog.ChannelSelectListener;

/**
 * Forwards a channel chosen in the channel selection dialog to the player through
 * Player.refreshCatalog.
 */
final class PlayerListener
          implements ChannelSelectListener
{

          @Override
          public final void onChannelSelected(Catalog catalog)
          {
                    player.refreshCatalog(catalog);
          }

          final Player player;

          PlayerListener(Player player)
          {
                    this.player = player;
          }
}
