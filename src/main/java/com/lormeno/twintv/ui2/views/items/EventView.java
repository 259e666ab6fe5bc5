/*
 * Event tile. After the base ItemView bind has filled the common fields, bind adds the start time,
 * formatted twice with TimeFormatter and joined, and a channel name, looked up through the handler
 * registry when the event has a description. applyEventLayoutParams passes five params to the base
 * layout and sets the two extra text views itself.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.TimeFormatter;

import java.util.List;

/**
 * Tile of an event (MatrixScreen): an ItemView that also shows the channel and the start time.
 */
public class EventView extends ItemView {
	private TextView channelView;
	private TextView startView;

	public EventView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.view_event, this);
		channelView = (TextView) findViewById(R.id.event_channel);
		startView = (TextView) findViewById(R.id.event_start);
	}

	/**
	 * The channel is the one the event's description names, else a ChannelEvent's own; the start
	 * reads like "Mon 12 Jan 20:15".
	 */
	@Override
	public void bind(NavigationCursor nstate, Entity item, CatalogLevel handler, ImageType imageType, boolean keepAspect) {
		super.bind(nstate, item, handler, imageType, keepAspect);
		Event event = (Event) item;
		Time start = new Time();
		// The start time is scaled by 1000 into the milliseconds that Time.set takes. The 1000L
		// literal makes the product a long, so 1,700,000,000 gives 1,700,000,000,000 without int
		// overflow.
		start.set(event.getStartTime() * 1000L);
		startView.setText(TimeFormatter.format(start, DateFormatStyle.fShortDay) + " " + TimeFormatter.format(start, DateFormatStyle.fHour));
		if (event.getDescription() != null && event.getDescription().length() > 0) {
			// The description is used as the last segment of a zw:channels/ reference. Only the
			// first content interface the registry returns is asked for its items.
			ContentReference ref = new ContentReference("zw:channels/" + event.getDescription());
			List items = HandlerRegistry.getInstance().getContentInterfaces(ref)[0].getItems(ref);
			// Each branch sets the text, so a rebound tile never keeps the previous event's
			// channel. An empty or null lookup result shows no channel.
			channelView.setText(items != null && items.size() > 0 ? ((Entity) items.get(0)).getTitle() : "");
		} else if (event instanceof ChannelEvent) {
			channelView.setText(((ChannelEvent) event).getChannel().getTitle());
		} else {
			channelView.setText("");
		}
	}

	public final void applyEventLayoutParams(ViewGroup.LayoutParams itemParams, ViewGroup.LayoutParams logoParams, ViewGroup.LayoutParams titleParams,
			ViewGroup.LayoutParams channelParams, ViewGroup.LayoutParams startParams, ViewGroup.LayoutParams actionParams, ViewGroup.LayoutParams iconsParams) {
		// The base call gets the item, logo, title, action and icons params. The channel and start
		// params go straight to their views here.
		applyLayoutParams(itemParams, logoParams, titleParams, actionParams, iconsParams);
		channelView.setLayoutParams(channelParams);
		startView.setLayoutParams(startParams);
	}
}
