/*
 * Reads the view item's subtitle, genre text and credits into fields in doInBackground.
 * getMediaType then pushes them into the view's info texts and credits. The fields carry the data
 * between the two phases, so getMediaType sees whatever loadInfo set before any exception.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.model.ApplicationSettings;

import java.util.List;

final class DetailedItemLoadTask extends AsyncTask2
{

    String title;
    String genre;
    List credits;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return loadInfo();
    }

    @Override
    protected final void getMediaType(Object obj)
    {
        try
        {
            // The genre goes first and the title second, the order setInfoTexts takes.
            view.setInfoTexts(genre, title);
            view.showInfo();
            view.setCredits(credits);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    private String loadInfo()
    {
        try
        {
            title = view.getItem().getSubtitle();
            // The genre text is derived from the item's label through ApplicationSettings.
            genre = ApplicationSettings.getGenreString(view.getItem().getLabel());
            credits = view.getCredits();
        }
        catch(Exception exception)
        {
            // A failure leaves the remaining fields unset; for example, if getSubtitle throws,
            // title, genre and credits all stay null.
            exception.printStackTrace();
        }
        return null;
    }

    final DetailedItemView view;

    DetailedItemLoadTask(DetailedItemView detaileditemview)
    {
        view = detaileditemview;
    }
}
