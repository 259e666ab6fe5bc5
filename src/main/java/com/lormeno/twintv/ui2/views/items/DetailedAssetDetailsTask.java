/*
 * Loads the text for a DetailedAssetView's details area and hands it over in two steps.
 * doInBackground first takes the title and the detail icons and calls publishProgress, so getTitle
 * can show the loading state with the title alone. It then reads the remaining asset fields and
 * builds the genreAndDuration line. getMediaType passes everything to showDetails, refreshes the
 * layout and shows the icons.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.async.AsyncTask2;

import java.util.List;
import java.util.StringTokenizer;

final class DetailedAssetDetailsTask extends AsyncTask2 {
    final DetailedAssetView view;
    String title;
    List items;
    String subtitle;
    String ratingText;
    String channelName;
    String genreAndDuration;

    DetailedAssetDetailsTask(DetailedAssetView detailedassetview) {
        this.view = detailedassetview;
    }

    @Override
	protected final Object doInBackground(Object[] params) {
        title = view.getAsset().getTitle();
        items = view.getDetailIcons();
        publishProgress();
        // Asset.update keeps the description as subtitle, the genre as label, and the actors,
        // directors, production info and duration (seconds) as assetId, assetTitle, seriesTitle
        // and sequence; they fill the description, actors and directors parts of showDetails.
        subtitle = view.getAsset().getSubtitle();
        ratingText = view.getAsset().getAssetId();
        channelName = view.getAsset().getAssetTitle();
        String genreStr = Application.getGenreString(view.getAsset().getLabel());
        String detailClassification = view.getAsset().getSeriesTitle();
        if (detailClassification != null) {
            // Only a value with exactly two comma-separated parts is reformatted: "USA, 2010"
            // becomes "USA // 2010", while "USA, 2010, HD" is kept as it is.
            StringTokenizer stringtokenizer = new StringTokenizer(detailClassification, ",");
            if (stringtokenizer.countTokens() == 2) {
                detailClassification = (new StringBuilder()).append(stringtokenizer.nextToken().trim()).append(" // ").append(stringtokenizer.nextToken().trim()).toString();
            }
        }
        // Sequence holds seconds and integer division truncates, so 5400 gives 90 and 5399 gives
        // 89, followed by the detailMinutes text.
        String durationStr = (new StringBuilder()).append(view.getAsset().getSequence() / 60).append(" ").append(Application.getString(TextKey.detailMinutes)).toString();
        genreAndDuration = "";
        // Parts are joined with " // ", and a genre of one character is dropped. For genre Drama,
        // classification "USA // 2010" and 5400 seconds, the line reads "Drama // USA // 2010 //
        // 90" plus the minutes text; the duration is always present.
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
        genreAndDuration = (new StringBuilder()).append(genreAndDuration).append(durationStr).toString();
        return null;
    }

    @Override
	protected final void getMediaType(Object obj) {
        try {
            view.showDetails(title, genreAndDuration, subtitle, ratingText, channelName);
            view.refreshLayout();
            view.showIcons(items);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
	protected final void getTitle() {
        view.showLoading(title);
    }
}
