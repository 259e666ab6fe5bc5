/*
 * Reads the product's subtitle in the background. getMediaType then shows it as the view's info
 * title and makes the info area visible, printing any exception instead of rethrowing it.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data2.async.AsyncTask2;

final class DetailedProductLoadTask extends AsyncTask2
{

    String title;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        title = DetailedProductView.getProduct(view).getSubtitle();
        return null;
    }

    @Override
    protected final void getMediaType(Object obj)
    {
        try
        {
            // A null genre is passed because products carry only a title here.
            view.setInfoTexts(null, title);
            view.showInfo();
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    final DetailedProductView view;

    DetailedProductLoadTask(DetailedProductView detailedproductview)
    {
        view = detailedproductview;
    }
}
