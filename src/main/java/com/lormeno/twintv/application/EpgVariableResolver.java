/*
 * Answers template variables from a channel, an event and the player, so strings handled by
 * VariableParser can be filled with channel, event and content identifiers. Each key is matched
 * exactly. A known key whose channel or event is null, and any unknown key, resolves to the empty
 * string. CONTENTID.NAGRA depends on the player's current mode. PRIVATESERVERDATA parses a
 * configured template again, passing the player.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.data2.model.reference.ContentReference;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

final class EpgVariableResolver implements VariableResolver {
    final Channel channel;
    final Event event;
    final Player player;

    EpgVariableResolver(Player player, Channel channel, Event event) {
        this.player = player;
        this.channel = channel;
        this.event = event;
    }

    @Override
    public final String resolve(String key) {
        if ("CHANNEL.NAME".equals(key)) {
            if (channel != null) {
                return channel.getAlias().toLowerCase();
            }
        } else if ("CHANNEL.EPGID".equals(key)) {
            if (channel != null) {
                return new ContentReference(channel.getId()).getTarget().getId();
            }
        } else if ("EVENT.ID".equals(key)) {
            if (event != null) {
                return event.getUniqueId();
            }
        } else if ("ASSET.ID".equals(key)) {
            if (event != null) {
                return event.getShortDescription();
            }
        } else if ("EVENT.STARTTIMENANO".equals(key)) {
            if (event != null) {
                // Appends seven zeros to the start time in seconds, which scales it to
                // 100-nanosecond units: a start time of 90 gives "900000000".
                return event.getStartTime() + "0000000";
            }
        } else if ("EVENT.START".equals(key)) {
            if (event != null) {
                // Formats the start day in GMT as yyyy-MM-dd. The seconds value is widened to long
                // before the multiplication by 1000, so large times do not overflow int.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                return simpleDateFormat.format(new Date(((long) event.getStartTime()) * 1000));
            }
        } else if ("EVENT.ENDTIMENANO".equals(key)) {
            if (event != null) {
                return event.getEndTime() + "0000000";
            }
        } else if ("CONTENTID.NAGRA".equals(key)) {
            // Builds operatorId_part. When the mode is unmatched or the channel or item is null,
            // the part stays empty, giving the operator id followed by an underscore.
            String str2 = "";
            switch (player.mode) {
                case tv_live:
                case radio:
                case tv_catchup:
                case tv_restart:
                    if (channel != null) {
                        // Live, radio, catch-up and restart modes all use the id of the channel
                        // URI's target.
                        str2 = channel.getUri().getTarget().getId();
                        break;
                    }
                    break;
                case vod:
                    if (player.getCurrentItem() != null) {
                        // In VOD mode the current item is cast to Asset; its cover URL and trailer
                        // URL, joined by an underscore, form the part.
                        Asset asset = (Asset) player.getCurrentItem();
                        str2 = asset.getCoverUrl() + "_" + asset.getTrailerUrl();
                        break;
                    }
                    break;
                default:
                    break;
            }
            return Settings2.getConfigValue("nagra.operatorid", "") + "_" + str2;
        } else if ("PRIVATESERVERDATA".equals(key)) {
            return VariableParser.parseVariables(Settings2.getConfigValue("nagra.contentauthorized", ""), player);
        }
        return "";
    }
}
