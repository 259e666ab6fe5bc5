/*
 * Decides where playback starts and then seeks there. When the selected item's action is RESUME,
 * it reads a saved bookmark for the current item and stores it in player.startPosition. It then
 * seeks to that position unless a seek is already under way.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.contract.BookmarkStore;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;

final class BookmarkResumer implements Runnable {
    final Player player;

    BookmarkResumer(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        int bookmark;
        // Hides the indeterminate progress indicator before the bookmark lookup starts.
        player.setProgressBarIndeterminateVisibility(false);
        HandlerRegistry.getInstance().getPersistentStorageHandlers();
        if (player.playbackContext.getSelectedItem() != null && ActionType.RESUME == player.playbackContext.getSelectedItem().getActionType()) {
            Entity currentItem = player.getCurrentItem();
            // Only the first bookmark store for the item URI is used; with none, playback starts from 0.
            BookmarkStore[] bookmarkStores = HandlerRegistry.getInstance().getBookmarkInterfaces(currentItem.getUri());
            BookmarkStore bookmarkStore = bookmarkStores == null || bookmarkStores.length == 0 ? null : bookmarkStores[0];
            try {
                bookmark = bookmarkStore == null ? -1 : bookmarkStore.getBookmark(currentItem);
            } catch (ServiceException e) {
                e.printStackTrace();
                bookmark = -1;
            }
            // -1 means no bookmark: both a missing store and a ServiceException land here, so the
            // start position resets to 0 rather than keeping an older value.
            if (bookmark != -1) {
                player.startPosition = bookmark;
            } else {
                player.startPosition = 0;
            }
        }
        // player.seeking is set to true by StartPlaybackTask after it starts the stream itself,
        // using startAt for a positive position, so this seek is skipped then.
        if (!player.seeking) {
            player.seekToFraction(player.startPosition);
        }
    }
}
