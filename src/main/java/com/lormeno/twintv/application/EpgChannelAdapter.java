/*
 * Supplies the EPG channel list to a list view, showing only the Channel entries of the player's
 * playback context. The constructor takes the root node's children when the first one is a
 * Channel, otherwise the current node's children, and records in positions the index of each
 * Channel among them. getEntity and getView map a row position through positions back to those
 * children, so row numbers and node indexes can differ. getView picks a background for the channel
 * being played and binds the row to a navigation cursor at its node index.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ItemStyle;

import java.util.ArrayList;
import java.util.List;

final class EpgChannelAdapter extends BaseListAdapter
{
    List            items;
    /**
     * Node-child index of each Channel in items, in order; row p shows
     * items.get(positions.get(p)). For example, items [Folder, ChannelA, ChannelB] gives positions
     * [1, 2].
     */
    List          positions = new ArrayList();
    final Player    player;

    public EpgChannelAdapter(Player player)
    {
        this.player = player;
        // update the positions of all the channels in the list
        if (player.playbackContext.getRootNode().loadChildren().get(0) instanceof Channel)
        {
            items = player.playbackContext.getRootNode().loadChildren();
        }
        else
        {
            items = player.playbackContext.getCurrentNode().loadChildren();
        }

        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i) instanceof Channel)
            {
                positions.add(i);
            }
        }
    }

    @Override
    protected final Entity getEntity(int position)
    {
        return (Entity) items.get((Integer) positions.get(position));
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        Channel channel = (Channel) getEntity(position);

        EpgChannelView view = null;
        if (convertView != null)
        {
            view = (EpgChannelView) convertView;
        }
        else
        {
            view = (EpgChannelView) View.inflate(player, R.layout.epgchannelview, null);
        }

        // Compares the node index, not the row position, with the player's channel position to
        // choose the selected background; catchup or restart availability chooses the variant.
        if (((Integer) positions.get(position)).intValue() == player.getChannelPosition())
        {
            if ((channel.isCatchupAvailable()) || (channel.isRestartAvailable()))
            {
                view.setBackgroundResource(R.drawable.bttn_channel_catchup_selected);
            }
            else
            {
                view.setBackgroundResource(R.drawable.bttn_channel_nocatchup_selected);
            }
        }
        else
        {
            if ((channel.isCatchupAvailable()) || (channel.isRestartAvailable()))
            {
                view.setBackgroundResource(R.drawable.bttn_channel_catchup_normal);
            }
            else
            {
                view.setBackgroundResource(R.drawable.bttn_channel_nocatchup_normal);
            }
        }

        // Bind the view to a navigation cursor pointing at this channel
        NavigationCursor cursor = new NavigationCursor(player.playbackContext, false);
        cursor.push(((Integer) positions.get(position)).intValue());
        view.bind(cursor, channel, ItemStyle.button);

        return view;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    public final int getCount()
    {
        // Reports zero rows while the player activity is finishing.
        return (player.isFinishing()) ? 0 : positions.size();
    }

    @Override
    public final int getIndexOffset()
    {
        return 0;
    }

}
