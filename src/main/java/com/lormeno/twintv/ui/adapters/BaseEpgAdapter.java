package com.lormeno.twintv.ui.adapters;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.items.EpgEventMode;
import com.lormeno.twintv.ui.views.items.EpgEventView;

import java.util.List;

/**
 * The events of one channel between a start and an end time, as EpgEventViews, and the
 * conversions between times, positions and pixel offsets. In timeDep mode the offset of a time is
 * epgdummyview_widthleft plus its minutes after the start times DisplayUtils.getMinutePixels();
 * in the other modes every event is one getColumnCount() wide.
 */
public class BaseEpgAdapter extends BaseChannelAdapter {

    final Context context;
    final NavigationCursor cursor;
    final Channel channel;
    final EpgEventMode mode;
    final Time startTime;
    final Time endTime;
    final boolean startMode;
    int firstIndex;
    int lastIndex;
    /** The channel's events as onDataChanged found them, which the indices above point into. */
    List events;

    /**
     * @param startMode true: the range starts at the first event that ends after startTime;
     *                  false: at the first that starts at or after it.
     */
    public BaseEpgAdapter(Context context, NavigationCursor cursor, Channel channel, EpgEventMode mode, Time startTime, Time endTime,
            boolean startMode) {
        super(channel);
        this.context = context;
        this.cursor = cursor;
        this.channel = channel;
        this.mode = mode;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startMode = startMode;
        onDataChanged();
    }

    /**
     * Finds the range again: firstIndex as startMode says, lastIndex the first event that starts
     * at or after endTime (excluded). Example with start 1000 and end 2000: events 0-900, 900-1500,
     * 1500-2100 and 2100-3000 give 1 and 3 when startMode is true. No event in range gives 0..0.
     */
    protected void onDataChanged() {
        int first = -1;
        int last = -1;
        int start = (int) (startTime.toMillis(false) / 1000L);
        int end = (int) (endTime.toMillis(false) / 1000L);
        events = channel.loadChildren();
        for (int i = 0; i < events.size(); i++) {
            Event event = (Event) events.get(i);
            if (first == -1 && (startMode ? event.getEndTime() > start : event.getStartTime() >= start)) {
                first = i;
            }
            if (last == -1 && event.getStartTime() >= end) {
                last = i;
            }
        }
        firstIndex = Math.max(first, 0);
        lastIndex = last != -1 ? last : (first != -1 ? events.size() : 0);
    }

    @Override
    public void notifyDataSetChanged() {
        onDataChanged();
        super.notifyDataSetChanged();
    }

    /**
     * An empty range still shows one placeholder event.
     */
    @Override
    public int getCount() {
        return Math.max(lastIndex - firstIndex, 1);
    }

    /**
     * Past the events in range comes a placeholder spanning the whole range.
     */
    @Override
    public Entity getEntity(int position) {
        if (firstIndex + position < lastIndex) {
            return (Entity) events.get(firstIndex + position);
        }
        return new Event("dummy", "", startTime, endTime);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgEventView view = convertView instanceof EpgEventView ? (EpgEventView) convertView
                : (EpgEventView) View.inflate(context, R.layout.epgeventview, null);
        NavigationCursor eventCursor = new NavigationCursor(cursor, true);
        eventCursor.push(firstIndex + position);
        view.bind(eventCursor, getEntity(position), mode, startTime, endTime, channel);
        return view;
    }

    @Override
    public int getColumnCount() {
        return mode == EpgEventMode.detail ? EpgEventView.computeWidth(mode) : super.getColumnCount();
    }

    public final EpgEventMode getMode() {
        return mode;
    }

    /**
     * The events are loaded before the adapter is made, so there is nothing to wait for.
     */
    public final Application getSource() {
        return null;
    }

    /**
     * The time at a pixel offset, seconds dropped. timeDep example: margin 100, 4 px per minute
     * and offset 220 give 30 minutes after the start. Otherwise the start of the event under the
     * offset, kept inside the range.
     */
    public Time getTimeAtOffset(int offset) {
        Time time = new Time();
        if (mode == EpgEventMode.timeDep) {
            time.set(startTime.toMillis(false) + (offset - leftMargin()) * 60000L / DisplayUtils.getMinutePixels());
        } else {
            int index = Math.max(Math.min(offset / getColumnCount() + firstIndex, lastIndex - 1), firstIndex);
            // A channel without events has none to read: its placeholder starts at the start time.
            time.set(index < events.size() ? ((Event) events.get(index)).getStartTime() * 1000L : startTime.toMillis(false));
        }
        time.second = 0;
        return time;
    }

    /**
     * The pixel offset of a time; the inverse of getTimeAtOffset. timeDep counts whole minutes and
     * keeps earlier times at the margin. Otherwise the offset of the event running then
     * (start <= time < end), or one past the last event.
     */
    public int getOffsetForTime(Time time) {
        if (mode == EpgEventMode.timeDep) {
            long minutes = (time.toMillis(false) - startTime.toMillis(false)) / 60000L;
            return leftMargin() + Math.max(0, (int) (minutes * DisplayUtils.getMinutePixels()));
        }
        int when = (int) (time.toMillis(false) / 1000L);
        int found = lastIndex;
        for (int i = firstIndex; i < lastIndex; i++) {
            Event event = (Event) events.get(i);
            if (event.getStartTime() <= when && event.getEndTime() > when) {
                found = i;
                break;
            }
        }
        return (found - firstIndex) * getColumnCount();
    }

    /**
     * The position of the event running at a time (start < time <= end), or 0.
     */
    public int getPositionForTime(Time time) {
        int when = (int) (time.toMillis(false) / 1000L);
        for (int i = firstIndex; i < lastIndex; i++) {
            Event event = (Event) events.get(i);
            if (event.getStartTime() < when && event.getEndTime() >= when) {
                return i - firstIndex;
            }
        }
        return 0;
    }

    private int leftMargin() {
        return (int) context.getResources().getDimension(R.dimen.epgdummyview_widthleft);
    }
}
