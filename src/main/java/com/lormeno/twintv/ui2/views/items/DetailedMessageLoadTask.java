/*
 * Builds the subject, sender and formatted date of the view's message in doInBackground and keeps
 * them in fields. getMediaType then shows them on the view, redraws it, and marks the message
 * pinned through the first registered message handler. Exceptions in that second phase are printed
 * and end it early, so a failure in setMessageDetails or refreshView leaves the message unmarked.
 */
package com.lormeno.twintv.ui2.views.items;

import android.text.format.Time;

import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.TimeFormatter;

final class DetailedMessageLoadTask extends AsyncTask2
{

    String subject;
    String sender;
    String date;

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        subject = DetailedMessageView.getMessage(view).getTitle();
        sender = DetailedMessageView.getMessage(view).getSubtitle();
        // The timestamp is passed to Time.set(long), which reads it as milliseconds since the
        // epoch.
        Time time = new Time();
        time.set(DetailedMessageView.getMessage(view).getTimestamp());
        // The date text is the long date with year, a space, then the hour formatted separately.
        date = (new StringBuilder())
                       .append(TimeFormatter.format(time, DateFormatStyle.fLongYear))
                       .append(" ")
                       .append(TimeFormatter.format(time, DateFormatStyle.fHour)).toString();
        return null;
    }

    @Override
    protected final void getMediaType(Object obj)
    {
        try
        {
            DetailedMessageView.setMessageDetails(view, subject, sender, date);
            view.refreshView();
            // A message shown is read: the handler stores that, and its notification restyles the
            // message list row and updates the menu's unread count.
            DetailedMessageView.getMessage(view).setPinned(true);
            // Only the handler at index 0 is told. The array must hold at least one, otherwise the
            // index fails and the catch below prints the trace.
            HandlerRegistry.getInstance().getMessageHandlers()[0].updateMessage(DetailedMessageView.getMessage(view));
            return;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return;
        }
    }

    final DetailedMessageView view;

    DetailedMessageLoadTask(DetailedMessageView detailedmessageview)
    {
        view = detailedmessageview;
    }
}
