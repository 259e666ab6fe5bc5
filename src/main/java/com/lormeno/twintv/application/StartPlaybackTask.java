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

    final double startPosition;

    StartPlaybackTask(Player player, Entity entity, double d) {
        this.player = player;
        content = entity;
        startPosition = d;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return resolveUrl((Entity[]) objArr);
    }

    /**
     * Receives the URL from resolveUrl; null means no stream, and nothing changes.
     */
    @Override
    protected final void getMediaType(Object obj) {
        String s = (String) obj;
        boolean flag = content.equals(player.getCurrentItem());
        if (s != null) {
            s = s.trim();
            // Start only if not paused and the item is still active, so a result that arrives late
            // cannot replace newer content.
            if (!player.wasPaused && flag)
            {
                // A positive offset starts mid-stream; 0 or below starts from the beginning.
                if (startPosition > 0.0D)
                {
                    player.videoView.startAt(s, player.mode, startPosition);
                } else
                {
                    player.videoView.start(s, player.mode);
                }
                player.uiHandler.post(player.stopTask);
                // Tells BookmarkResumer not to seek again.
                player.seeking = true;
            } else
            {
                player.seeking = false;
            }
            player.pageLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Channels build their URL from the quality parameter plus configured regex rewriting; other
     * items use the player's stream URL.
     */
    private String resolveUrl(Entity... entitys) {
        Entity entity;
        try {
            entity = entitys[0];
            String s1; 
            if (entity instanceof Channel)
            {
                String s = Player.getQualityParameter((Channel)entity);
                s1 = player.applyRegex(s, "url.post.regex", "url.post.replace");
            } else
            {
                s1 = player.getStreamUrl();
            }
            if (s1 != null && !player.wasPaused)
            {
                // Start is logged before the licence call; if startPlayback throws, the start
                // stays logged but null is returned.
                HandlerRegistry.getInstance().getLoggingHandlers()[0].logPlayStart(Player.returnTarget, entity, 0);
                HandlerRegistry.getInstance().getLicensingHandlers()[0].startPlayback(entity);
            }
            if (player.itemLazyLoaded && s1 == null)
                TwinTVBaseActivity.postServiceEvent(new ServiceException("EASP"));
            return s1;
        }
        catch(ServiceException serviceexception)
          {
            serviceexception.printStackTrace();
            TwinTVBaseActivity.postServiceEvent(serviceexception);
          }
        return null;
    }
}
