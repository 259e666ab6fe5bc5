package com.lormeno.twintv.data.entities;

import android.content.DialogInterface;
import android.view.View;

import com.lormeno.twintv.application.NavigationCursor;

import java.util.List;

/**
 * Dialog button listener that runs the Action of the PopupButton at index 1 of the given list
 * against the navigation cursor and view.
 */
final class SecondItemClickListener implements DialogInterface.OnClickListener
{
    final Action parent;
    final List items;
    final NavigationCursor player;
    final View view;
    
    SecondItemClickListener(final Action parent, final List items, final NavigationCursor player, final View view) {
        this.parent = parent;
        this.items = items;
        this.player = player;
        this.view = view;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // When the second button plays a channel, the top entry is popped from the cursor and
        // BACK_TO_LIVE is set to true before the action runs. The list needs at least two entries,
        // with a PopupButton at index 1.
        if (((PopupButton)this.items.get(1)).getAction().getActionType() == ActionType.PLAY && ((PopupButton)this.items.get(1)).getAction().getContextType() == ItemType.CHANNEL) {
            this.player.pop();
            this.player.getAttributes().put("BACK_TO_LIVE", true);
        }
        ((PopupButton)this.items.get(1)).getAction().execute(this.player, null, this.view);
    }
}
