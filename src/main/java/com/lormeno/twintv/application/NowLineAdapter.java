/*
 * Supplies the now line's hour ruler as an EPG adapter. Each position is one hour from the
 * overview's start time, and getCount is the whole number of hours up to the end time. getEntity
 * turns a position into an hour-long Event, and getPositionForTime maps a time back to its hour.
 * getView draws each hour as a fixed-width cell labelled with its start time. All values are read
 * live from the overview's startTime and endTime.
 */
package com.lormeno.twintv.application;

import android.content.Context;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui.adapters.BaseEpgAdapter;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.items.EpgEventMode;

final class NowLineAdapter extends BaseEpgAdapter {
    final EpgOverview epgOverview;

    NowLineAdapter(EpgOverview epgOverview, Context context, NavigationCursor c, EpgEventMode epgEventMode, Time start, Time end) {
        super(context, c, null, epgEventMode, start, end, true);
        this.epgOverview = epgOverview;
    }

    @Override
    public Entity getEntity(int position) {
        // Despite its name, this holds the start time in epoch seconds, not an hour.
        int hourInSeconds = (int) (this.epgOverview.startTime.toMillis(false) / 1000);
        // With a start of 1,000,000 seconds, position 2 gives an event from 1,007,200 to
        // 1,010,800.
        return new Event((position * 60) * 60 + hourInSeconds, hourInSeconds + (((position + 1) * 60) * 60));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Time time = new Time(this.epgOverview.startTime);
        time.hour += position;
        // Normalizing rolls overflowed hours into the next day, so hour 22 plus 3 becomes 01:00
        // the following day.
        time.normalize(false);
        // Inflates when there is no view or when the recycled view lacks the label, meaning it
        // came from another layout.
        if (convertView == null || convertView.findViewById(R.id.nowline_text) == null) {
            convertView = View.inflate(this.epgOverview, R.layout.nowlineview, null);
            // Each cell is exactly one hour wide.
            convertView.setLayoutParams(new ViewGroup.LayoutParams((int) this.epgOverview.getResources().getDimension(R.dimen.hour2px), ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView left = (ImageView) convertView.findViewById(R.id.nowline_left);
            ImageView right = (ImageView) convertView.findViewById(R.id.nowline_right);
            TextView middle = (TextView) convertView.findViewById(R.id.nowline_text);
            RelativeLayout.LayoutParams left_lp = (RelativeLayout.LayoutParams) left.getLayoutParams();
            RelativeLayout.LayoutParams right_lp = (RelativeLayout.LayoutParams) right.getLayoutParams();
            RelativeLayout.LayoutParams middle_lp = (RelativeLayout.LayoutParams) middle.getLayoutParams();
            // The text takes the hour width minus both end images: 240 - 10 - 10 = 220.
            middle_lp.width =
                ((int) this.epgOverview.getResources().getDimension(R.dimen.hour2px)) - left.getDrawable().getIntrinsicWidth() - right.getDrawable()
                    .getIntrinsicWidth();
            middle.setGravity(RtlLayout.getStartGravity());
            // RIGHT_OF chains the cells as left image, then text, then right image.
            middle_lp.addRule(RelativeLayout.RIGHT_OF, left.getId());
            right_lp.addRule(RelativeLayout.RIGHT_OF, middle.getId());
            left.setLayoutParams(left_lp);
            right.setLayoutParams(right_lp);
            middle.setLayoutParams(middle_lp);
        }
        ((TextView) convertView.findViewById(R.id.nowline_text)).setText(time.format("%H:%M"));
        return convertView;
    }

    @Override
    public int getCount() {
        // Whole hours only, truncated: a span of 5.5 hours gives 5 cells.
        return (int) ((this.epgOverview.endTime.toMillis(false) - this.epgOverview.startTime.toMillis(false)) / 3600000.0);
    }

    @Override
    protected void onDataChanged() {
    }

    @Override
    public int getPositionForTime(Time time) {
        int startTimeInSeconds = (int) (this.epgOverview.startTime.toMillis(false) / 1000);
        // Integer division gives the hour index, so 90 minutes after the start maps to 1. Because
        // division truncates toward zero, a time up to an hour before the start also maps to 0.
        return (((int) (time.toMillis(false) / 1000) - startTimeInSeconds) * 1) / 3600;
    }
}
