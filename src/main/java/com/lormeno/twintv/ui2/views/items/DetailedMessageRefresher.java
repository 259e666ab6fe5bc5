/*
 * Runnable that reloads the message of the held DetailedMessageView through its static loadMessage
 * helper, printing and suppressing any exception it throws.
 */
package com.lormeno.twintv.ui2.views.items;

final class DetailedMessageRefresher implements Runnable
{

    final DetailedMessageView view;

    DetailedMessageRefresher(DetailedMessageView detailedmessageview)
    {
        view = detailedmessageview;
    }

    @Override
    public final void run()
    {
        try
        {
            DetailedMessageView.loadMessage(view);
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
    }
}
