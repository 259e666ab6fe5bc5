package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.dialog.ChannelSelectListener;

/**
 * Forwards a channel chosen in the channel selection dialog to the player through
 * Player.access$4700.
 */
final class PlayerListener
          implements ChannelSelectListener
{

          @Override
          public final void onChannelSelected(Catalog catalog)
          {
                    Player.access$4700(player, catalog);
          }

          final Player player;

          PlayerListener(Player type)
          {
                    player = type;
          }
}
