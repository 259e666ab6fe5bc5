/*
 * Builds an event row's display strings and applies them to the view. doInBackground reads the
 * title, channel name, episode title, genre label, description and duration from the view's event
 * and joins them into one detail line, also collecting icons; getMediaType then passes everything
 * to setDetailText and clears the icon drawables' callbacks.
 */
package com.lormeno.twintv.ui.views.items;

import android.graphics.drawable.Drawable;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data2.async.AsyncTask2;

import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

final class EpgEventDataTask extends AsyncTask2 {

	final EpgEventView view;
	String title;
	String channelName;
	String episodeTitle;
	String details;
	List thumbnails;

	EpgEventDataTask(EpgEventView view) {
		this.view = view;
	}

	@Override
	protected Object doInBackground(Object... params) {
		this.title = view.getEvent().getSubtitle();
		this.channelName = view.getEvent().getChannelName();
		this.episodeTitle = view.getEvent().getSubtitle2();

		String markingsTitle = Application.getGenreString(view.getEvent().getLabel());

		String productionDetails = view.getEvent().getDescription();

		if (productionDetails != null) {
			// A description with exactly two comma parts is rejoined with " // ", e.g. "Drama,
			// 2010" becomes "Drama // 2010"; any other count passes unchanged.
			final StringTokenizer parts = new StringTokenizer(productionDetails,
					",");
			if (parts.countTokens() == 2)
				productionDetails = parts.nextToken().trim() + " // "
						+ parts.nextToken().trim();
		}

		// Integer division, so a duration of 5400 gives "90 min".
		final String duration = view.getEvent().getDuration() / 60 + " min";

		String detailText = "";
		// Parts of length 0 or 1 are skipped and the duration always ends the line, e.g. "Comedy
		// // 90 min".
		if (markingsTitle != null && markingsTitle.length() > 1)
			detailText += markingsTitle;
		if (productionDetails != null
				&& productionDetails.length() > 1) {
			if (detailText.length() > 0)
				detailText += " // ";
			detailText += productionDetails;
		}
		if (detailText.length() > 0)
			detailText += " // ";
		detailText += duration;

		this.details = detailText;

		this.thumbnails = view.buildIcons();

		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void getMediaType(Object result) {
		try {
			view.setDetailText(details, title, channelName, episodeTitle,
					thumbnails);
			Iterator iterator = thumbnails.iterator();
			while (iterator.hasNext())
				((Drawable) iterator.next()).setCallback(null);
		} catch (Exception xcp) {
			xcp.printStackTrace();
		}
	}
}
