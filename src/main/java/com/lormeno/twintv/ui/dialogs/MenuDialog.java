package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ImageInfo;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui2.dialog.BasePopupDialog;
import com.lormeno.twintv.ui2.views.components.ZWBadgeView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Bottom menu bar popup. It lists the child items of the given navigation section, or of the
 * settings guide screen when the section is null. While attached to a window, it rebuilds itself
 * when messages change so the unread badges stay current.
 */
public final class MenuDialog extends BasePopupDialog implements NotificationListener
{
	/**
	 * Static caches keyed by PopupButton, shared by every instance and filled by MenuInitTask.
	 * drawableCache holds each item's icon StateListDrawable and visibilityCache holds a Boolean.
	 * An item with no visibility entry counts as visible.
	 */
	static Map drawableCache = new HashMap();
	static Map visibilityCache = new HashMap();
	/**
	 * Static, so the highlight carries over to the next dialog. While null, markSelected picks the
	 * item that leads to the home screen.
	 */
	public static String selectedItemId = null;
	/**
	 * When true, items are filtered by LegacyInitTask and icons are built per item. When false,
	 * visibilityCache filters the items and icons come from drawableCache.
	 */
	public static boolean useNewLoader = false;
	/**
	 * Only LegacyInitTask sets this. On the other loader path it stays false.
	 */
	boolean loaded = false;
	NavigationCursor dataSource;
	
	public MenuDialog(Context ctx, NavigationCursor section)
	{
		super(ctx);
		setMenuName("Menubar");
		setLogTarget(TriggerType.key, "KEYCODE_MENU");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.d_menu);
		
		this.dataSource = section;
		if(useNewLoader) {
		  initializeLegacy();
		}
		else {
	    loadItems();
		}

		setCanceledOnTouchOutside(true);	   
	}

	@Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    // These registrations stay paired with the removals in onDetachedFromWindow, so a dismissed
    // dialog gets no more refresh posts.
    NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
    NotificationCenter.getInstance().addListener(NotificationType.NTF_MESSAGE_CHANGED, this);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
    NotificationCenter.getInstance().removeListener(NotificationType.NTF_MESSAGE_CHANGED, this);
  }

  /**
   * drawableCache is kept. Until MenuInitTask refills visibilityCache, loadItems treats every item
   * as visible.
   */
  public static void clearCache() {
		selectedItemId = null;
		visibilityCache.clear();
	}

	final void loadItems() {
	  List<PopupButton> items;
	  // Without a section, a guide item with page type "TSettingsScrn" must exist. If there is
	  // none, settings stays null here.
	  if(dataSource == null) {
	    Application c = UserSession.getInstance().getCustomer();
	    ScreenInfo settings = null;
	    for(ScreenInfo item : c.getGuideItems()) {
	      if(item.getPageType().equals("TSettingsScrn")) {
	        settings = item;
	        break;
        }
      }
      items = settings.getChildItems();
    }
	  else {
	    items = dataSource.getSection().getChildItems();
    }
	  // Only an explicit false entry hides an item; a missing entry keeps it. The list must
	  // support Iterator.remove.
	  for(Iterator<PopupButton> it = items.iterator(); it.hasNext();) {
	    PopupButton item = it.next();
	    if(visibilityCache.get(item) != null) {
	      if(!(Boolean)visibilityCache.get(item))
	        it.remove();
      }
    }
	  markSelected(items);
	  populateMenu(items);
	}
	
  public static void initialize() {
    if(!useNewLoader) {
      (new MenuInitTask()).executeOnPool(new String[0]);
    }
  }
	
	/**
	 * Does nothing once an item is selected. Otherwise it selects the first item whose screen
	 * title equals the home screen title. If no title matches, the id stays null and nothing is
	 * highlighted.
	 */
	static void markSelected(List<PopupButton> items) {
	  if(selectedItemId == null) {
	    Application c = UserSession.getInstance().getCustomer();
      for(PopupButton item : items) {
        if(item.getAction().getScreen().getTitle().equals(c.getHomeScreen().getTitle())) {
          selectedItemId = item.getUniqueId();
          break;
        }
      }
    }
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The MENU key that opens the bar also closes it. The key-up event is consumed so it is
		// not handled again.
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			setLastAction(new Trigger(TriggerType.key, "KEYCODE_MENU"));
			dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void show()
	{
		// show at the bottom
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		// Gravity and the animation style must be set on the window before super.show() to apply
		// to this showing.
		wmlp.gravity = Gravity.BOTTOM;
		wmlp.windowAnimations = R.style.DialogAnimation;
		getWindow().setAttributes(wmlp);
		
		super.show();
	}

  /**
   * Builds the menu bar; items that do not fit are collected under a "more" entry.
   */
	void populateMenu(List<PopupButton> items)
	{
		LinearLayout list = (LinearLayout) findViewById(R.id.d_menu_list);
		list.setMinimumWidth(DisplayUtils.getScreenWidth());
		list.removeAllViews();
		
		// All item views are built before layout because every column uses the width of the widest
		// title.
		View views[] = new View[items.size()];
		
		for(int i=0;i < items.size();i++)
		{
			final PopupButton menuItem = items.get(i);
			
			// On the cached path, the drawable is null if MenuInitTask has not produced one for
			// this item, and the icon is then left empty.
			final StateListDrawable drawable = useNewLoader ? 
			    createItemDrawable(menuItem) 
			    : (StateListDrawable)drawableCache.get(menuItem);
			
			// get the children and create items in there
			final View item = View.inflate(getContext(), R.layout.d_menu_item, null);
			ImageView menuIcon = (ImageView)item.findViewById(R.id.menu_icon);
			TextView menuText = (TextView)item.findViewById(R.id.menu_title);
			RelativeLayout badgeLayout = (RelativeLayout)item.findViewById(R.id.menubadge);

			// get action for the item
			final Action entry = menuItem.getAction();
			final ScreenInfo tab = entry.getScreen();
			
			menuIcon.setImageDrawable(drawable);
			menuText.setText(menuItem.getTitle());

			// the unread message badge applies to MultiPanes only
			if (tab.getPageType().equals("THMultiPane"))
			{
				// Only MultiPane tabs get the unread count. Other items keep the badge count the
				// layout starts with.
				int unreadMessageCount = IViewHandler.getInstance().getItems(new ContentReference("zw:messages?state=unread")).size();

				((ZWBadgeView)badgeLayout).setCount(unreadMessageCount);
			}	
			menuText.setIncludeFontPadding(false);
			
			item.setOnClickListener(new ItemClickListener(this, menuItem, tab, entry));
			
			views[i] = item;
			views[i].setSelected(menuItem.getUniqueId().equals(selectedItemId));
		}
		
    int columnWidth = getColumnWidth(getContext(), views);

    // Example: a 1920 px screen with 300 px columns gives 6 columns. Six items fit, while seven
    // switch to the "more" layout.
    if (getNumColumns(columnWidth) >= items.size()) 
    {
    	// there is space for all items; they are spaced evenly.
	    int numberOfItems = views.length;
	    // Example: (1920 - 6*300) / 7 = 17 px of spacing.
	    int spacing = getHorizontalSpacing(numberOfItems, columnWidth);
	    
			for(int i=0; i < numberOfItems; i++) 
			{
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    	layout.width = columnWidth;
	    	// The outer edges get the full spacing and inner edges get half, so two neighbours
	    	// together leave about one spacing: 17 | item | 8, 8 | item | 8 ... 8 | item | 17.
	    	int startSpacing = (i == 0 ? spacing : spacing/2);
	    	int endSpacing = (i == numberOfItems-1 ? spacing : spacing/2);
	    	
	    	RtlLayout.setMirroredMargins(layout, startSpacing, 0, endSpacing, 0);
	    	
	    	// when in RTL mode, we must add the element in reverse order
	    	if (RtlLayout.isRtl())	    	
	    		list.addView(views[i], 0, layout);
	    	else
	    		list.addView(views[i], layout);
			}
		}
		else 
		{
			// The last column is taken by the "more" entry. Example: 6 columns and 9 items show
			// items 0 to 4 directly, and items 5 to 8 sit behind "more".
			int skipped = getNumColumns(columnWidth) - 1;
			int numberOfItems = getNumColumns(columnWidth); // including the (...)
	        int spacing = getHorizontalSpacing(numberOfItems, columnWidth); 
			for(int i=0;i < skipped; i++) 
			{
		        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		        layout.width = columnWidth;
		        
		    	int startSpacing = (i == 0 ? spacing : spacing/2);
		    	int endSpacing = spacing;
		    	RtlLayout.setMirroredMargins(layout, startSpacing, 0, endSpacing, 0);

		        // when in RTL mode, we must add the element in reverse order
		    	if (RtlLayout.isRtl())	    	
		    		list.addView(views[i], 0, layout);   
		    	else
		    		list.addView(views[i], layout);
			}			
			
			// add the ... for the rest
			int unreadMessages = 0;			
			// The "more" badge sums the badge counts of the items it hides.
			for(int i=skipped;i < views.length; i++) 
				unreadMessages += ((ZWBadgeView)views[i].findViewById(R.id.menubadge)).getCount();
			
			final View point = View.inflate(getContext(), R.layout.d_menu_item, null);
			ImageView menuIcon = (ImageView)point.findViewById(R.id.menu_icon);
			TextView menuText = (TextView)point.findViewById(R.id.menu_title);
			RelativeLayout badgeLayout = (RelativeLayout)point.findViewById(R.id.menubadge);

      // create image with normal, selected and pressed state 
        Drawable normalDrawable = getContext().getResources().getDrawable(R.drawable.icon_more_normal);
        Drawable selectedDrawable = getContext().getResources().getDrawable(R.drawable.icon_more_selected);
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable uses the first matching state, so WILD_CARD has to be added last.
        // Otherwise it would shadow the pressed and selected states.
        drawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
        drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        drawable.addState(StateSet.WILD_CARD, normalDrawable);
			
			menuIcon.setImageDrawable(drawable);
			menuText.setText(Application.getString(TextKey.genMore));
			((ZWBadgeView)badgeLayout).setCount(unreadMessages);
			// The listener gets the full list and the column width, and recomputes from them how
			// many items are hidden.
			point.setOnClickListener(new MoreClickListener(this, items, columnWidth));
		    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    layout.width = columnWidth;
		    int startSpacing = spacing/2;
		    int endSpacing = spacing;
	    	RtlLayout.setMirroredMargins(layout, startSpacing, 0, endSpacing, 0); 
	    	
	    	// when in RTL mode, we must add the element in reverse order
	    	if (RtlLayout.isRtl())	    	
	    		list.addView(point, 0, layout);
      else
        list.addView(point, layout);
		}	    
	}


	/**
	 * Splits the width left after the columns into numberOfItems+1 gaps. Integer division drops
	 * the remainder pixels.
	 */
	private static int getHorizontalSpacing(int numberOfItems, int columnWidth) {
		int emptySpace = DisplayUtils.getScreenWidth() - numberOfItems*(columnWidth);
		return emptySpace / (numberOfItems+1);
	}
	
	
	
	/**
	 * Counts how many whole columns fit on the screen, truncating the rest. columnWidth must be
	 * above zero. Example: 1920 / 300 = 6.
	 */
	public static int getNumColumns(int columnWidth)
	{
		int screenWidth = DisplayUtils.getScreenWidth();
		return screenWidth/columnWidth;
	}

	/**
	 * All columns share one width: the larger of menu_item_width and each title's text width plus
	 * 12 density-scaled px. Example at density 1: a dimension of 120 and a widest title of 150
	 * give 162.
	 */
	private static int getColumnWidth(Context ctx, View[] views)
	{
      // the widest title decides the column width, with the dimension as minimum
	  int r = (int) ctx.getResources().getDimension(R.dimen.menu_item_width);
      for(int i=0;i < views.length;i++)
      {
    	  View item = views[i];
        TextView menuText = (TextView)item.findViewById(R.id.menu_title);
        float curw = menuText.getPaint().measureText(menuText.getText().toString()) + DisplayUtils.scaleByDensity(12);
        r = (int)Math.max(r, curw);
      }

      return r;
	}

	/**
	 * The Overview image is the normal state and the submenu image is the pressed and selected
	 * state. Both are requested at 48x28 scaled by density. MenuInitTask calls this off the UI
	 * thread.
	 */
	public static StateListDrawable createItemDrawable(PopupButton menuItem) {
    // create image with normal, selected and pressed state 
      String normalURI = null;
      ImageInfo item = menuItem.getImage(ImageType.Overview);
      if(item != null)
        normalURI = item.getUrl();

      String iconURI = null;
      item = menuItem.getSubMenu();
      if(item != null)
        iconURI = item.getUrl();

      ImageSize size = new ImageSize(
          DisplayUtils.scaleByDensity(48), DisplayUtils.scaleByDensity(28));
      
      Drawable normalDrawable = new BitmapDrawable(AndroidUtilities.getContext().getResources(), ImageLoader.getInstance().loadImageSync(normalURI, size));
      Drawable selectedDrawable = new BitmapDrawable(AndroidUtilities.getContext().getResources(),ImageLoader.getInstance().loadImageSync(iconURI, size));

      StateListDrawable drawable = new StateListDrawable();
      drawable.addState(new int[]{android.R.attr.state_pressed}, selectedDrawable);
      drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
      drawable.addState(StateSet.WILD_CARD, normalDrawable);
      
      return drawable;
	}
	
	public void initializeLegacy() {
	  (new LegacyInitTask(this)).executeOnPool(new String[0]);  
	}
	
  public boolean isLoaded() {
    return loaded;
  }

	@Override
  public boolean onNotification(Notification notification) {
    // Refreshes on any message change, or on a content change whose reference type is "messages".
    // The rebuild is posted to the handler instead of running inside the callback.
    if(notification.getType() == NotificationType.NTF_MESSAGE_CHANGED
        || (notification.getType() == NotificationType.NTF_CONTENT_CHANGED && "messages".equals(((ContentChangedNotification)notification).getContent().getTarget().getType()))) {
      AndroidUtilities.getHandler().post(new RefreshRunnable(this));
    }
    return false;
  }
}
