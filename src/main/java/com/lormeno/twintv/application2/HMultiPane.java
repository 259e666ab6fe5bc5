/*
 * Shows a catalog of messages as a list, with the focused message's details in a right pane on
 * large screens or in a separate HMultiPaneDetail activity otherwise. onCreate and onNewIntent
 * take the navigation cursor from the intent and rebuild the screen through showExitDialog. That
 * method resolves the catalog, sets the emergency and placeholder flags, lays out the panes and
 * title bar, and starts PaneLoadTask to fill the left pane. createView is the ViewFactory callback
 * that builds the list and each row, and focusItem moves the highlight and fills the detail pane
 * or launches the detail activity. All of these share the static pageState cursor, and while
 * emergencyMode is set the back, menu and feature-view overrides do nothing.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.AlertLevel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScheduledItem;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.model.TitleBarElement;
import com.lormeno.twintv.data2.model.UntitledGroup;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.views.items.DetailedMessageView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;

import java.util.Map;

/**
 * Activity showing a catalog of messages.
 * Layout varies depending on screen size: on large screens the selected
 * item's details are shown in a right pane, otherwise HMultiPaneDetail is launched.
 */
public class HMultiPane extends TwinTVBaseActivity implements ViewFactory {
  /**
   * Static, so it is shared across instances; it is replaced from each intent and read by
   * getScreenState, showExitDialog and focusItem.
   */
  static NavigationCursor pageState;
  
  /**
   * Index to focus once the activity resumes, set when the intent's cursor ends at a message
   * rather than a catalog; -1 means nothing is pending.
   */
  private int pendingPosition = -1;
  
  /**
   * True when the checked message has AlertLevel.emergency; while set, back presses, back button
   * updates, the menu and feature view updates are suppressed.
   */
  boolean emergencyMode = false;
  Catalog catalog;
  /**
   * True when the catalog's only child is an UntitledGroup; rows are then not highlighted and
   * focusItem shows no detail.
   */
  boolean hasPlaceholder = false;
  
  /**
   * Back button visibility (GONE, INVISIBLE or VISIBLE) saved before emergency mode hides it;
   * -1 while nothing has been saved.
   * see {@link #updateTitleBar()}
   */
  private int savedBackVisibility = -1;
  
  /**
   * Set by createView for LEVEL1CATALOG; null until then, so every use checks it first.
   */
  VListCatalogView catalogView;
  /**
   * Index of the highlighted row; starts at 0, so the first row is focused on first load.
   */
  int focusedPosition = 0;
  /**
   * Set once createView has focused the row at focusedPosition, so binding that row again does not
   * rebuild the detail pane.
   */
  boolean focusApplied = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    showHelpScreen();
    super.onCreate(savedInstanceState);

    // Without a view handler the screen cannot work, so the app is restarted and setup stops here.
    if(AndroidUtilities.isViewHandlerMissing())
    {
      AndroidUtilities.restartApp();
      return;
    }

    // takeActionCallback receives the current static cursor along with the intent; a null result
    // restarts the app instead of showing an empty screen.
    pageState = takeActionCallback(getIntent(), pageState);
    if (pageState == null)
    {
      AndroidUtilities.restartApp();
      return;
    }
    // The layout must be in place before showExitDialog looks up its views.
    setContentView(R.layout.screen_hmultipane);

    showExitDialog();
  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {
    // A new intent can point at another catalog or message, so the cursor is replaced and the
    // whole screen rebuilt.
    pageState = takeActionCallback(intent, pageState);
    
    showExitDialog();
    
    super.onNewIntent(intent);
  }
  
  @Override
  protected void onResume()
  {
    // Listens for message and content changes; both listeners are removed again in onDestroy.
    NotificationCenter.getInstance().addListener(NotificationType.NTF_MESSAGE_CHANGED, this);
    NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);

    super.onResume();
    
    // Applies a focus deferred by showExitDialog; for example a cursor that ended at message 3
    // focuses row 3 here, then the pending value is cleared.
    if (pendingPosition >= 0)
    {
      focusItem(pendingPosition);
      pendingPosition = -1;
    }
  }
  
  @Override
  protected void onDestroy()
  {
    NotificationCenter.getInstance().removeListener(NotificationType.NTF_MESSAGE_CHANGED, this);
    NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
    if (catalogView != null)
    {
      // Drops the click listener so the list no longer holds a PaneItemClickListener that refers
      // back to this activity.
      catalogView.setOnItemClickListener(null);
    }
    super.onDestroy();
  }
  
  /**
   * Rebuilds the whole screen from pageState: resolves the catalog and flags, sizes the left pane
   * and title bar for the screen size, starts the left pane load and sets the title.
   */
  @SuppressWarnings("deprecation")
  private void showExitDialog()
  {
    pageState.setList(null);
   
    // When the cursor ends at a catalog, emergency mode follows the child at focusedPosition; if
    // the catalog has no child at that index, or it is not a ScheduledItem, the flag keeps its
    // previous value.
    if (pageState.getLeafNode() instanceof Catalog)
    {
      catalog = (Catalog)pageState.getLeafNode();
      if (catalog.loadChildren().size() > focusedPosition && catalog.loadChildren().get(focusedPosition) instanceof ScheduledItem)
      {
        emergencyMode = ((ScheduledItem)catalog.loadChildren().get(focusedPosition)).getLevel() == AlertLevel.emergency;
      }
    }
    else if (pageState.getLeafNode() instanceof ScheduledItem)
    {
      // The cursor points at a message: show its parent catalog, and defer focusing its index to
      // onResume. pop then leaves the cursor on the catalog.
      emergencyMode = ((ScheduledItem)pageState.getLeafNode()).getLevel() == AlertLevel.emergency;
      catalog = pageState.getCurrentNode();
      pendingPosition = pageState.getCurrentIndex();
      pageState.pop();
    }

    // A catalog holding only a placeholder group has nothing to show in detail
    if(catalog != null && catalog.loadChildren().size() == 1 && catalog.loadChildren().get(0) instanceof UntitledGroup)
    {
      hasPlaceholder = true;
    } else {
      hasPlaceholder = false;
    }

    TextView titleV = (TextView)findViewById(R.id.page_tablet_title);
    ViewGroup leftPane = (ViewGroup)findViewById(R.id.content);
    // Old rows are removed first so a rebuild from onNewIntent does not stack a second list.
    leftPane.removeAllViews();
    ViewGroup rightPane = (ViewGroup)findViewById(R.id.detail);

    // A ViewStub leaves the view hierarchy once inflated, so on a later rebuild this lookup yields
    // null and the style is not applied again.
    ViewStub pageTitlebarStyle = (ViewStub)findViewById(R.id.page_titlebarstyleholder);
    ViewGroup left = (ViewGroup)findViewById(R.id.page_titlebarleft);
    TitleBarElement titleBarElement;
    if (DisplayUtils.isLargeScreen())
    {
      // On large screens the list takes a density-scaled 250 column, leaving the remaining width
      // to the detail pane.
      leftPane.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(250), RelativeLayout.LayoutParams.MATCH_PARENT));
      leftPane.setBackgroundResource(R.drawable.background_menu_left);

      // On large screens the top bar shows the logo
      left.setLayoutParams(new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(250), RelativeLayout.LayoutParams.MATCH_PARENT));
      //Set logo
      titleBarElement = TitleBarElement.Logo;

      if(pageTitlebarStyle != null)
      {
        pageTitlebarStyle.setLayoutResource(R.layout.titlebarstyle_logo);
      }
    }
    else
    {
      // Hide the right pane on small screens
      titleV.setVisibility(View.GONE);
      rightPane.setVisibility(View.GONE);

      left.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      leftPane.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      leftPane.setBackgroundResource(R.drawable.background_page);
      titleBarElement = TitleBarElement.ScreenTitle;

      if(pageTitlebarStyle != null)
      {
        pageTitlebarStyle.setLayoutResource(R.layout.titlebarstyle_title);
      }
    }
    
    if(pageTitlebarStyle != null)
    {
      pageTitlebarStyle.inflate();
    }

    // PaneLoadTask fills the left pane; the title and title bar are set up below in the meantime.
    new PaneLoadTask(this, leftPane).executeOnPool(new String[0]);
    String title = buildScreenTitle(true);

    // Must run before the layout rules below, which read the search button visibility that
    // emergency mode may change.
    updateTitleBar();

    // A screen title is anchored after the left group and before the search button when they are
    // visible, or to the bar's edges otherwise.
    if(titleBarElement == TitleBarElement.ScreenTitle)
    {
      titleV = (TextView)findViewById(R.id.page_title);
      RelativeLayout right = (RelativeLayout) findViewById(R.id.page_titlebarright);

      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleV.getLayoutParams();

      if(findViewById(R.id.page_titlebarleft).getVisibility() == View.VISIBLE) {
        params.addRule(RtlLayout.getEndFlag(), R.id.page_titlebarleft);
      } else { params.addRule(RtlLayout.getEndRule()); }

      if(findViewById(R.id.page_search).getVisibility() == View.VISIBLE) {
        params.addRule(RtlLayout.getStartFlag(), R.id.page_search);
      } else {
        params.addRule(RtlLayout.getStartRule());
      }

      right.updateViewLayout(titleV, params);
    }
    titleV.setSelected(true);
    titleV.setText(title);
  }
  
  /**
   * Hides the back, search and remote buttons in emergency mode;
   * otherwise restores the saved back button visibility.
   */
  final void updateTitleBar()
  {
    if (emergencyMode) {
      // The visibility is saved only once, so repeated calls in emergency mode keep the original
      // value instead of GONE.
      if (savedBackVisibility < 0) {
        savedBackVisibility = findViewById(R.id.page_back).getVisibility();
      }
      findViewById(R.id.page_back).setVisibility(View.GONE);
      findViewById(R.id.page_search).setVisibility(View.GONE);
      findViewById(R.id.page_remote).setVisibility(View.GONE);
    } else if (savedBackVisibility >= 0) {
      findViewById(R.id.page_back).setVisibility(savedBackVisibility);
      savedBackVisibility = -1;
      updateFeatureViews();
    }

  }
  
  /**
   * Left empty: nothing extra happens when the base class reports the screen ready.
   */
  @Override
  protected final void onScreenReady()
  {
  }
  
  /**
   * return the page state
   */
  @Override
  public final NavigationCursor getScreenState()
  {
    return pageState;
  }
  
  /**
   * LEVEL1CATALOG yields the list, set up to build LEVEL2ITEM rows with focus starting at
   * focusedPosition; LEVEL2ITEM yields one styled row; any other level returns null.
   */
  @Override
  public final View createView(View previous, NavigationCursor state, Entity item, CatalogLevel level, Map context)
  {
    View view = null;
    
    switch (level)
    {
    case LEVEL1CATALOG:
      catalogView = new VListCatalogView(this, null);
      view = catalogView;
      view.setId(1);
      view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      ((VListCatalogView)view).setup(this, state, item, CatalogLevel.LEVEL2ITEM, focusedPosition, -1, -1, false, false, false);
      catalogView.setOnItemClickListener(new PaneItemClickListener(this));
      break;
    case LEVEL2ITEM:
      // The row's index comes from the cursor passed in by the list.
      int position = state.getCurrentIndex();
      view = new ItemView(this, null);
      styleItemView(view, item, position);
      ((ItemView)view).bind(state, item, CatalogLevel.LEVEL2SEARCHITEM, null, true);
      if(!hasPlaceholder) {
        // The first time the focused row is built on a large screen, the detail pane is filled;
        // e.g. with focusedPosition 0 the first row triggers focusItem(0) once and later rebinds
        // skip it.
        if ((!focusApplied) && (DisplayUtils.isLargeScreen()) && (position == focusedPosition)) {
          focusItem(position);
          focusApplied = true;
        }
        // On large screens the focused item is highlighted
        if (DisplayUtils.isLargeScreen())
        {
          if (position == focusedPosition) {
            view.setBackgroundResource(R.drawable.background_event_focused);
          } else {
            view.setBackgroundResource(R.drawable.background_event_normal);
          }
        }
      }
    }
    
    return view;
  }
  
  /**
   * Acts only on a valid index outside placeholder mode: on large screens it shows the item in the
   * right pane and moves the highlight, on small screens it opens HMultiPaneDetail. Otherwise, on
   * a large screen, the right pane is cleared only when the catalog is empty or a placeholder.
   */
  @SuppressWarnings("deprecation")
  final void focusItem(int position)
  {
    if (position >= 0 && position < catalog.loadChildren().size() && !hasPlaceholder)
    {
      focusedPosition = position;
      if (DisplayUtils.isLargeScreen())
      {
        if ((position >= 0) && (position < catalog.loadChildren().size()))
        {
          Entity item = (Entity)catalog.loadChildren().get(position);
          ViewGroup rightPane = (ViewGroup)findViewById(R.id.detail);

          DetailedMessageView detailView = new DetailedMessageView(this, null);

          HMultiPaneDetail.styleDetailView(detailView, emergencyMode);
          // A new cursor built from pageState is pushed to the index, so the detail view acts on
          // that message while pageState stays on the catalog.
          NavigationCursor itemState = new NavigationCursor(pageState, true);
          itemState.push(position);

          detailView.bind(itemState, item);

          rightPane.removeAllViews();
          rightPane.addView(detailView);
        }

        if(catalogView != null) {
          // Only rows on screen exist as children, so all are reset and the focused one is found
          // by subtracting the first visible position: position 12 with first visible 10 is child
          // 2.
          for (int j = 0; j < catalogView.getChildCount(); j++) {
            catalogView.getChildAt(j).setBackgroundResource(R.drawable.background_event_normal);
          }
          int childIndex = position - catalogView.getFirstVisiblePosition();
          // A focused row scrolled out of view yields null and is left alone.
          if (catalogView.getChildAt(childIndex) != null) {
            catalogView.getChildAt(childIndex).setBackgroundResource(R.drawable.background_event_focused);
          }
        }
      }
      else
      {
        Intent intent = new Intent(this, HMultiPaneDetail.class);
        Bundle params = new Bundle();
        // The cursor is handed over through an action id put in the extras under actionCtr;
        // HMultiPaneDetail gets it back with takeActionCallback.
        int actionCounter = nextActionId();
        NavigationCursor itemState = new NavigationCursor(pageState, true);
        itemState.push(position);
        itemState.setDirty(false);
        putActionCallback(actionCounter, itemState);
        params.putInt("actionCtr", actionCounter);
        intent.putExtras(params);

        startActivity(intent);
        TwinTVBaseActivity.setScreenOpenTrigger(lastTrigger, false);
      }
    }
    else if (DisplayUtils.isLargeScreen() && (catalog.loadChildren().size() == 0 || hasPlaceholder))
    {
      ViewGroup rightPane = (ViewGroup)findViewById(R.id.detail);
      // No item to show: clear the right pane
      rightPane.removeAllViews();
    }
  }
  
  /**
   * Gives a row a density-scaled 60 height and a title of up to two lines cut at the end. In
   * emergency mode the focused row's title is bold white and others dark grey; otherwise unpinned
   * messages are bold white and pinned ones normal white, and UntitledGroup rows normal white.
   */
  @SuppressWarnings("deprecation")
  final void styleItemView(View view, Entity item, int position)
  {
    AbsListView.LayoutParams tileParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.scaleByDensity(60));

    // Allow long titles to take up to two lines
    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    RtlLayout.setMirroredMargins(titleParams, DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(10), 0, 0);
    titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    titleParams.addRule(RtlLayout.getEndRule());

    ((ZWTextView)view.findViewById(R.id.item_title)).setGravity(RtlLayout.getStartGravity());
    ((ZWTextView)view.findViewById(R.id.item_title)).setEllipsize(TextUtils.TruncateAt.END);
    ((ZWTextView)view.findViewById(R.id.item_title)).setMaxLines(2);

    if ((item instanceof ScheduledItem))
    {
      ScheduledItem message = (ScheduledItem)item;
      
      if (emergencyMode)
      {
        if (position == focusedPosition) {
          ((ZWTextView)view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.s16_bold_white);
        } else {
          ((ZWTextView)view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.s16_normal_darkgrey);
        }
      } else if (!message.isPinned()) {
        ((ZWTextView)view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.s16_bold_white);
      } else {
        ((ZWTextView)view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.s16_normal_white);
      }
    }
    else if ((item instanceof UntitledGroup)) {
      ((ZWTextView)view.findViewById(R.id.item_title)).setTextAppearance(this, R.style.s16_normal_white);
    }
    // The row itself is not clickable, so taps reach the list's item click listener.
    view.setClickable(false);

    ((ItemView)view).applyLayoutParams(tileParams, null, titleParams, null, null);
  }
  
  /**
   * Follow-up work is posted to the handler instead of run inside the notification call: a message
   * change posts ScrollToItemTask for that message, and a content change matching the catalog
   * posts PaneUpdateTask. Returns false in every case.
   */
  @Override
  public boolean onNotification(Notification notification)
  {
    if (notification.getType() == NotificationType.NTF_MESSAGE_CHANGED)
    {
      ItemNotification itemNotification = (ItemNotification)notification;
      final ScheduledItem item = (ScheduledItem)itemNotification.getItem(NotificationItemKey.item);
      
      AndroidUtilities.getHandler().post(new ScrollToItemTask(this, item));
    } else if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED)
    {
      ContentChangedNotification contentChangedNotification = (ContentChangedNotification)notification;
      if (catalog.matchesContent(contentChangedNotification))
      {

        try
        {
          AndroidUtilities.getHandler().post(new PaneUpdateTask(this));
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    return false;
  }
  
  @Override
  public void onBackPressed()
  {
    // In emergency mode back is swallowed so the alert cannot be dismissed this way.
    if (!emergencyMode) {
      super.onBackPressed();
    }

  }
  
  @Override
  public final void updateBackButton()
  {
    if (!emergencyMode) {
      super.updateBackButton();
    }

  }
  
  @Override
  public final boolean showMenuDialog()
  {
    // Returning true without calling the base class reports the menu as handled while showing
    // none.
    if (emergencyMode) {
      return true;
    }

    return super.showMenuDialog();
  }

  @Override
  protected final void updateFeatureViews() {
    if (!emergencyMode) {
      super.updateFeatureViews();
    }
  }
}
