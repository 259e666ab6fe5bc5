/*
 * Gathers the detail text and icons for a DetailedEventView. doInBackground looks up the channel
 * name, reads the event's text fields and builds the genreAndDuration line. getTitle shows the
 * early part through showLoadingDetails. getMediaType hands all five strings to setDetailsText,
 * refreshes the layout and shows the icons.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.util.List;
import java.util.StringTokenizer;

final class DetailedEventDetailsTask extends AsyncTask2 {
    final DetailedEventView view;
    String title;
    List items;
    String subtitle;
    String ratingText;
    String channelName;
    String genreAndDuration;

    DetailedEventDetailsTask(DetailedEventView detailedeventview) {
        this.view = detailedeventview;
    }

    @Override
	protected final Object doInBackground(Object[] params) {
        // Integer division truncates, so a duration of 3599 gives "59 min"; this uses the literal
        // " min" and not a localized text.
        String detailDuration = view.getEvent().getDuration() / 60 + " min";
        items = view.getDetailIcons();
        // A non-null description is used as a channel id: it forms the reference
        // "zw:channels/<description>", and the first content interface for that reference is asked
        // for its items. The first item's title becomes the channel name. An empty or null list
        // leaves channelName null, and so does an event without a description that is not a
        // ChannelEvent.
        if (view.getEvent().getDescription() != null) {
            ContentReference contentreference = new ContentReference((new StringBuilder()).append("zw:channels/").append(view.getEvent().getDescription()).toString());
            List list = HandlerRegistry.getInstance().getContentInterfaces(contentreference)[0].getItems(contentreference);
            if (list != null && list.size() > 0) {
                channelName = ((Entity) list.get(0)).getTitle();
            }
        } else {
            if (view.getEvent() instanceof ChannelEvent) {
                channelName = ((ChannelEvent) view.getEvent()).getChannel().getTitle();
            }
        }
        // channelName and items are set before publishProgress. The description, actors and
        // directors (setDetailsText shows the title itself) and genreAndDuration are filled only after it.
        publishProgress();
        // The synopsis, actors and directors go into the fields named title, subtitle and
        // ratingText, which setDetailsText receives as its third to fifth arguments.
        title = view.getEvent().getSynopsis();
        subtitle = view.getEvent().getActors();
        ratingText = view.getEvent().getDirectors();
        String genreStr = Application.getGenreString(view.getEvent().getGenre());
        String detailClassification = view.getEvent().getProductionInfo();
        if (detailClassification != null) {
            StringTokenizer stringtokenizer = new StringTokenizer(detailClassification, ",");
            // Only two comma-separated parts are rewritten with " // ". For genre Drama,
            // production info "FR, 2012" and 5400 seconds, the line becomes "Drama // FR // 2012
            // // 90 min".
            if (stringtokenizer.countTokens() == 2) {
                detailClassification = (new StringBuilder()).append(stringtokenizer.nextToken().trim()).append(" // ").append(stringtokenizer.nextToken().trim()).toString();
            }
        }
        genreAndDuration = "";
        if (genreStr != null && genreStr.length() > 1) {
            genreAndDuration = genreStr;
        }
        if (detailClassification != null && detailClassification.length() > 1) {
            if (genreAndDuration.length() > 0) {
                genreAndDuration = (new StringBuilder()).append(genreAndDuration).append(" // ").toString();
            }
            genreAndDuration = (new StringBuilder()).append(genreAndDuration).append(detailClassification).toString();
        }
        if (genreAndDuration.length() > 0) {
            genreAndDuration = (new StringBuilder()).append(genreAndDuration).append(" // ").toString();
        }
        genreAndDuration = (new StringBuilder()).append(genreAndDuration).append(detailDuration).toString();
        return null;
    }

    @Override
	protected final void getMediaType(Object obj) {
        // Any exception is printed and swallowed. A failure in setDetailsText skips the icons.
        try {
            view.setDetailsText(channelName, genreAndDuration, title, subtitle, ratingText);
            view.refreshLayout();
            view.showIcons(items);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
	protected final void getTitle() {
        DetailedEventView.showLoadingDetails(view, channelName, genreAndDuration, items);
    }
}
