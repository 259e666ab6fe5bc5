/*
 * Lists the trailing entries of a popup-button list in their own screen. The list and the count to
 * show come from the launching intent. Tapping an entry records its id, stores and passes a UI
 * trigger, runs the entry's action with animation, and closes the screen. While attached, the
 * screen listens for content and message notifications and posts a MenuMoreRefresher to the list
 * when messages change. reportScreenClose logs the close and picks the trigger to use when the
 * screen opens again.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.views.components.MyListView;
import com.lormeno.twintv.data.core.AndroidUtilities;

import java.util.List;

public class MenuMore extends TwinTVBaseActivity implements AdapterView.OnItemClickListener, NotificationListener {
   
	private TextView titleView;
    private MyListView listView;
    /**
     * Static, so every MenuMore instance shares it; the previous value is handed to takeListResult
     * when the next instance is created.
     */
    static List items = null;
    
    BaseListAdapter adapter;
	/**
	 * Number of entries at the end of items that this screen shows; it comes from the
	 * "TO_BE_SHOWN" extra and defaults to 0.
	 */
	private int offset = 0;
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if( AndroidUtilities.isViewHandlerMissing() ) {
			AndroidUtilities.restartApp();
			return;
		}
        
        setContentView(R.layout.menumore);

        offset = getIntent().getIntExtra("TO_BE_SHOWN", 0);
        
        // Resolves the list from the "UiControls" extra (0 when absent), passing the current
        // static list along.
        items = takeListResult(getIntent().getIntExtra("UiControls", 0), items);
        
        titleView = (TextView) findViewById(R.id.page_title);
        
        listView = (MyListView) findViewById(R.id.page_listview);
        listView.setScrollingCacheEnabled( false );
		listView.setOnItemClickListener( this );
        
		// items.size()-offset is the index of the first shown entry, the same base that
		// onItemClick adds to the clicked position.
		adapter = new MenuMoreAdapter(this, items.size()-offset, offset);
		
        listView.setAdapter( adapter );
        
        paused = false;
        // Called at the end of onCreate, after the adapter is in place.
        updateBackButton();
	}
    
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on attach and removed on detach in matching pairs, so the notification center
		// stops calling this screen once its window is gone.
		NotificationCenter.getInstance().addListener( NotificationType.NTF_CONTENT_CHANGED, this );
		NotificationCenter.getInstance().addListener( NotificationType.NTF_MESSAGE_CHANGED , this );
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		NotificationCenter.getInstance().removeListener( NotificationType.NTF_CONTENT_CHANGED, this );
		NotificationCenter.getInstance().removeListener( NotificationType.NTF_MESSAGE_CHANGED , this );
	}
	
	@Override
	protected final void onScreenReady() {
		titleView.setText( Application.getString(TextKey.genMore) );
	}

	@Override
	public final NavigationCursor getScreenState() {
		return null;
	}

	@Override
	public void onItemClick(AdapterView av, View v, int itemPos, long rowId) {
		// the list shows the last "offset" entries of the items
		PopupButton item = (PopupButton) items.get(itemPos+(items.size()-offset));
		MenuDialog.selectedItemId = item.getUniqueId();
		
		Action onclick = item.getAction();
		
		// The content-changed broadcast is sent before the action runs, and only when the action
		// has items2.
		if( onclick.getItems2() != null ) {
			broadcastContentChanged( this );
		}
		
		// Two triggers with the same UI type and alias are built: one is stored on the screen, the
		// other is passed to the action.
		setTrigger( new Trigger(TriggerType.ui, item.getAlias()) );
		
		onclick.executeAnimated(null, new Trigger(TriggerType.ui, item.getAlias()), v, true);
		
		// The screen closes right after starting the action, whether or not the action has
		// finished.
		finish();
	}

	@Override
	final void reportScreenClose() {
		
		Trigger openTriggerToUse;
		// With no recorded trigger, a system close trigger is stored and the reopen uses a system
		// open trigger; otherwise the last trigger is reused for the reopen.
		if(lastTrigger == null) {
			 setTrigger(new Trigger(TriggerType.system,"APPLICATION_CLOSED"));
			 openTriggerToUse = new Trigger(TriggerType.system,"APPLICATION_OPENED");
		} else {
			openTriggerToUse = lastTrigger;
		}
		// Only the first registered logging handler records the close, under the screen name
		// "MenuMore".
		HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenClose(lastTrigger,  new ScreenInfo(null, "MenuMore", null));
		setScreenOpenTrigger( openTriggerToUse, true );
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	// Refreshes the list when the messages change
	@Override
	public boolean onNotification(Notification n) {
		// && binds tighter than ||, so any NTF_MESSAGE_CHANGED matches, while a content change
		// matches only when its reference type is "messages". The cast is reached only for content
		// changes.
		if ( n.getType() == NotificationType.NTF_MESSAGE_CHANGED ||
			 n.getType() == NotificationType.NTF_CONTENT_CHANGED &&
			 "messages".equals( ((ContentChangedNotification)n).getContent().getTarget().getType() )){
			// Posting to the list view runs the refresh on the UI thread, whichever thread
			// delivered the notification.
			listView.post(new MenuMoreRefresher(this));
		}
		return false;
	}

}
