package com.lormeno.twintv.ui2.adapter;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.items.EpgEventMode;
import com.lormeno.twintv.ui2.views.items.DetailedItemView;

import java.util.List;

/**
 * Adapter for the events of one channel that lie between a start and an end
 * time.
 *
 * @see EpgBaseAdapter
 */
public final class EpgAdapter extends EpgBaseAdapter {

    /**
     Initilize the variables for the class and compute the range of events to show.

     @param - context: Context used for resources.
     @param - itemRenderer: Creates the view for an entity.
     @param - filter: Navigation cursor the item cursors are derived from.
     @param - content: The channel whose events are listed.
     @param - viewMode: How positions are mapped to times.
     @param - startTime: Start of the shown time range.
     @param - endTime: End of the shown time range.
     @param - itemStyle: Style passed to the item renderer.

     @see ViewFactory, Channel, EpgEventMode

     */
    public EpgAdapter(final Context context, final ViewFactory itemRenderer,
            final NavigationCursor filter, final Channel content,
            final EpgEventMode viewMode, final Time startTime,
            final Time endTime, final CatalogLevel itemStyle) {
        super(context, itemRenderer, filter, content, false, itemStyle);
        context2 = context;
        filter2 = filter;
        channel = content;
        this.viewMode = viewMode;
        this.startTime = startTime;
        this.endTime = endTime;

        startMode = true;

        this.itemRenderer = itemRenderer;

        // firsti is the first event that ends after the start time. lasti is the first event that
        // starts after the end time, and it is excluded from the range. Example with start 1000
        // and end 2000 (seconds): events 0-900, 900-1500, 1500-2100 and 2100-3000 give firsti 1
        // and lasti 3, so two events.
        int firsti = -1;
        int lasti = -1;
        // Converted to seconds, the unit used for event start and end times.
        final int startat = (int) (startTime.toMillis(false) / 1000L);
        final int endat = (int) (endTime.toMillis(false) / 1000L);
        int i = 0;
        for (final Entity entity : (List<Entity>) content.loadChildren()) {
            final Event slot = (Event) entity;
            if (firsti == -1) {
                if (startMode && slot.getEndTime() > startat) {
                    firsti = i;
                }
                if (!startMode && slot.getStartTime() > startat) {
                    firsti = i;
                }
            }
            if (lasti == -1 && slot.getStartTime() > endat) {
                lasti = i;
            }
            i++;
        }
        // No event ends after the start time and none starts after the end time, so the range
        // collapses to 0..0.
        if (lasti == -1 && firsti == -1) {
            firsti = 0;
            lasti = 0;
        }
        // A start was not found but an end was, so the range begins at the first event.
        if (firsti == -1) {
            firsti = 0;
        }
        // Every event starts before the end time, so the range runs to the end of the list.
        if (lasti == -1) {
            lasti = content.loadChildren().size();
        }
        indexRange = new int[] { firsti, lasti };
        firstIndex = indexRange[0];
        lastIndex = indexRange[1];
    }

    /**
     Returns the event at the given offset from the first index, or a dummy
     event spanning the time range when the offset is past the last event.

     @param - position: Offset from the first index.
     */
    @Override
    public final Entity getEntity(final int position) {
        Entity entity;
        // Offsets past the channel's events yield a placeholder event that covers the whole shown
        // time range.
        if (firstIndex + position < channel.loadChildren().size()) {
            entity = (Event) channel.loadChildren().get(firstIndex + position);
        } else {
            entity = new Event("dummy", "", startTime, endTime);
        }
        return entity;
    }
    /**
     Creates the view for the event at the given list position; events are
     wrapped together with their channel.

     @param - index: The position in the list.
     @param - convertView: View to reuse, or null.
     @param - parent: Parent of the view.

     */
    @Override
    public final View getView(final int index, final View convertView,
            final ViewGroup parent) {

        final Entity entity = getEntity(positionAt(index));
        Object item;
        final NavigationCursor cursor = new NavigationCursor(filter2, true);
        // The cursor gets the child index in the channel, not the list position.
        cursor.push(firstIndex + positionAt(index));
        if (entity instanceof Event) {
            item = new ChannelEvent((Event) entity, channel, 0L);
        } else {
            item = entity;
        }
        final View view = itemRenderer.createView(convertView, cursor,
                (Entity) item, itemStyle, null);
        return view;
    }
    /**
     Returns the number of events in the range, at least one.

     @return Number of list items.

     */
    @Override
    public final int getCount() {
        // This never returns 0, so an empty range still shows one item.
        return lastIndex - firstIndex <= 0 ? 1 : lastIndex - firstIndex;
    }

    /**
     Converts a pixel position into a time.

     @param - position: The pixel position.
     @return - Time: The time at that position, with seconds set to zero.

     */
    public final Time timeAtPosition(final int position) {
        final Time time = new Time();
        if (viewMode == EpgEventMode.timeDep) {
            final long start = startTime.normalize(false);
            endTime.normalize(false);
            // Pixels right of the left margin, divided by pixels per minute. Example: margin 100,
            // 4 px per minute and position 220 give 30 minutes after the start time. Positions
            // left of the margin give times before the start.
            final long duration = (position - (int) context2.getResources()
                    .getDimension(R.dimen.epgdummyview_widthleft)) * 60 * 1000L
                    / DisplayUtils.getMinutePixels();
            time.set(start + duration);
        } else {
            // Items have a fixed width. Example: position 450, item width 200 and firstIndex 3
            // give index 5. The index is clamped to the last event in range first, then to the
            // first.
            int index = position / DetailedItemView.getItemWidth()
                    + firstIndex;
            if (index >= lastIndex) {
                index = lastIndex - 1;
            }
            if (index < firstIndex) {
                index = firstIndex;
            }
            if (index >= channel.loadChildren().size()) {
                time.set(startTime);
            } else {
                final Event slot = (Event) channel.loadChildren().get(index);
                time.set(slot.getStartTime() * 1000L);
            }
        }
        // Seconds are zeroed in both modes, so results fall on whole minutes.
        time.second = 0;
        return time;
    }
    /**
     Converts a time into a pixel position.

     @param - time: The time to convert.
     @return - Int: The pixel position of that time.

     */
    public final int positionOfTime(final Time time) {
        final int when = (int) (time.toMillis(false) / 1000L);

        if (viewMode == EpgEventMode.timeDep) {
            final long start = startTime.normalize(false);
            endTime.normalize(false);
            // Counts whole minutes after the start; integer division drops partial minutes.
            // Example: 20:30 with a 20:00 start, 4 px per minute and margin 100 gives 220. Earlier
            // times clamp to the margin.
            final long duration = (time.normalize(false) - start) / 1000L
                    / 60L;
            return (int) context2.getResources()
                    .getDimension(R.dimen.epgdummyview_widthleft)
                    + Math.max(0, (int) (duration * DisplayUtils.getMinutePixels()));
        } else {
            // An event matches when it started at or before the time and ends after it. With no
            // match, the result is one item width past the last event.
            int found = lastIndex;
            int i = firstIndex;

            while (i < lastIndex) {
                final Event slot = (Event) channel.loadChildren().get(i);
                if (slot.getStartTime() <= when && slot.getEndTime() > when) {
                    found = i;
                    break;
                }
                i++;
            }
            found -= firstIndex;
            return found * DetailedItemView.getItemWidth();
        }
    }
    /**
     This method returns which index the supplied time is at.
     0 is the first item for this adapter
     lastIndex - firstIndex is the last item for this adapter

     @param - time: The time to look up.
     @return - Int: Index relative to the first index, 0 when no event matches.

     */
    public final int indexOfTime(final Time time) {
        int index = firstIndex;
        final int when = (int) (time.toMillis(false) / 1000L);
        for (int i = firstIndex; i < lastIndex; i++) {
            final Event slot = (Event) channel.loadChildren().get(i);
            // Unlike positionOfTime, an event starting exactly at the time does not match here,
            // while one ending exactly at it does. With no match the result is 0.
            if (slot.getStartTime() < when && slot.getEndTime() >= when) {
                index = i;
                break;
            }
        }
        return index - firstIndex;
    }
    /**
     Return the view mode.

     @return - EpgEventMode: The mode given to the constructor.
     @see EpgEventMode
     */
    public final EpgEventMode getViewMode() {
        return viewMode;
    }

    private Context context2;

    private Channel channel;

    private EpgEventMode viewMode;

    private boolean startMode;

    NavigationCursor filter2;

    int firstIndex;

    int lastIndex;

    int[] indexRange;

    private Time startTime;
    private Time endTime;
}
