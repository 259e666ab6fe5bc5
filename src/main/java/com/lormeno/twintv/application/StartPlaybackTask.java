/*
 * Resolves an entity's stream URL off the main thread; when a URL is found and the player is not
 * paused, it logs play start and notifies licensing. It then starts the video view with that URL
 * if the entity is still current and the player was not paused. The result step also sets
 * player.seeking, which BookmarkResumer checks before seeking on its own. It makes the page layout
 * visible whenever a URL came back.
 */
package com.lormeno.twintv.application;

import android.view.View;

import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;

final class StartPlaybackTask extends AsyncTask2 {

    final Entity content;

    final Player player;

    /**
     * Passed to startAt when greater than 0; at 0 or below, playback begins with start instead.
     */
    final double startPosition;

    StartPlaybackTask(Player player, Entity entity, double startPosition) {
        this.player = player;
        content = entity;
        this.startPosition = startPosition;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return resolveUrl((Entity[]) objArr);
    }

    @Override
    protected final void getMediaType(Object result) {
        String url = (String) result;
        // Comparing with the current item stops a result that arrives after the user switched
        // content from starting the old stream.
        boolean stillCurrent = content.equals(player.getCurrentItem());
        if (url != null) {
            url = url.trim();
            if (!player.wasPaused && stillCurrent)
            {
                if (startPosition > 0.0D)
                {
                    player.videoView.startAt(url, player.mode, startPosition);
                } else
                {
                    player.videoView.start(url, player.mode);
                }
                player.uiHandler.post(player.stopTask);
                player.seeking = true;
            } else
            {
                player.seeking = false;
            }
            player.pageLayout.setVisibility(View.VISIBLE);
        }
    }

    private String resolveUrl(Entity... entities) {
        Entity entity;
        try {
            entity = entities[0];
            String url; 
            if (entity instanceof Channel)
            {
                // Channels get their URL from Player.getQualityParameter, rewritten by the
                // configured url.post.regex and url.post.replace pair; other entities use
                // player.getStreamUrl.
                String channelUrl = Player.getQualityParameter((Channel)entity);
                url = player.applyRegex(channelUrl, "url.post.regex", "url.post.replace");
            } else
            {
                url = player.getStreamUrl();
            }
            if (url != null && !player.wasPaused)
            {
                // Only the first logging handler and the first licensing handler are used, and
                // both calls are skipped when there is no URL or the player is paused.
                HandlerRegistry.getInstance().getLoggingHandlers()[0].logPlayStart(Player.returnTarget, entity, 0);
                HandlerRegistry.getInstance().getLicensingHandlers()[0].startPlayback(entity);
            }
            // A lazily loaded item with no URL is reported as ServiceException "EASP". A
            // ServiceException thrown above is posted the same way, and null is returned.
            if (player.itemLazyLoaded && url == null)
                TwinTVBaseActivity.postServiceEvent(new ServiceException("EASP"));
            return url;
        }
        catch(ServiceException serviceexception)
          {
            serviceexception.printStackTrace();
            TwinTVBaseActivity.postServiceEvent(serviceexception);
          }
        return null;
    }
}
