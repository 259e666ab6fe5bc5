/*
 * Runnable that turns scrolling of the view's detail text on or off by comparing the text's
 * measured height with the TextView's laid-out height.
 */
package com.lormeno.twintv.ui2.views.items;

import android.text.method.ScrollingMovementMethod;

final class DetailedItemScrollRunnable implements Runnable
{

    final DetailedItemView view;

    DetailedItemScrollRunnable(DetailedItemView detaileditemview)
    {
        view = detaileditemview;
    }

    @Override
    public final void run()
    {
        // Scrolling is only enabled when the text does not fit in the view
        if(DetailedItemView.getTextHeight(view.detailsTextView) > view.detailsTextView.getHeight())
        {
            view.detailsTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            view.detailsTextView.setVerticalScrollBarEnabled(true);
            // Multi-line mode is forced so the overflowing text can wrap and scroll vertically.
            view.detailsTextView.setSingleLine(false);
        } else
        {
            // Only the movement method is cleared here; the scroll bar and single-line settings
            // keep whatever values they had before.
            view.detailsTextView.setMovementMethod(null);
        }
    }
}
