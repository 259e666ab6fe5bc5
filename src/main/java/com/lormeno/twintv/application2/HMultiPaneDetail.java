/*
 * Shows one message of a catalog in full, with previous and next buttons that cycle through the
 * catalog's children. The cursor handed over in the intent ends at the message; updateBackLayout
 * reads the catalog and index from it, sets the emergency flag and title bar, and calls showItem,
 * which keeps the cursor's last index in step with the message shown. styleDetailView lays out a
 * DetailedMessageView and is also used by HMultiPane for its right pane. The screen closes itself
 * when a matching content change leaves no message, and in emergency mode back presses, back
 * button updates and the menu are suppressed.
 */
package com.lormeno.twintv.application2;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.SingleLineTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.AlertLevel;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScheduledItem;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.model.UntitledGroup;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui2.views.items.DetailedMessageView;

import java.util.Map;

/**
 * Activity showing the details of a single message.
 */
public class HMultiPaneDetail extends TwinTVBaseActivity implements ViewFactory, NotificationListener
{
  /**
   * Static cursor replaced from each intent; showItem pops and pushes its last index as the user
   * steps through messages.
   */
  private static NavigationCursor pageState;
  
  /**
   * Static, so each new instance starts from the previous one's value until updateBackLayout sets it.
   */
  private static boolean emergencyMode = false;
  
  /**
   * Catalog and index of the message shown, read from the cursor in updateBackLayout and moved by
   * the previous and next buttons.
   */
  private Catalog catalog;
  private int position = 0;
  
  /**
   * Back button and icons visibility (GONE, INVISIBLE or VISIBLE) saved before emergency mode
   * hides them; -1 while nothing has been saved.
   * see {@link #updateBackLayout()}
   */
  private int savedBackVisibility = -1;
  /**
   * Saved together with savedBackVisibility; both must be set for the restore to happen.
   */
  private int savedIconsVisibility = -1;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    showHelpScreen();

    super.onCreate(savedInstanceState);

    if (AndroidUtilities.isViewHandlerMissing()) {
      AndroidUtilities.restartApp();
      return;
    }
    if(AndroidUtilities.isViewHandlerMissing())
    {
      AndroidUtilities.restartApp();
      return;
    }

    // takeActionCallback receives the current static cursor along with the intent, such as the one
    // HMultiPane.focusItem stores; a null result restarts the app.
    pageState = takeActionCallback(getIntent(), pageState);
    
    if (pageState == null) {
      AndroidUtilities.restartApp();

      return;
    }
    setContentView(R.layout.screen_hmultipane_detail);
    pageState.getAttributes().put("TITLEBARSTYLE", R.layout.titlebarstyle_title);
    updateBackLayout();

    NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
  }
  
  @Override
  protected void onResume() {
    NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);

    super.onResume();
  }
  
  @Override
  protected void onDestroy() {
    NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
    super.onDestroy();
  }
  
  @Override
  protected void onNewIntent(Intent intent)
  {
    pageState = takeActionCallback(intent, pageState);
    pageState.getAttributes().put("TITLEBARSTYLE", R.layout.titlebarstyle_title);

    updateBackLayout();
    
    super.onNewIntent(intent);
  }
  
  @Override
  public void onClick(View view)
  {
    // Previous and next wrap around: with 5 children, previous from 0 goes to 4 and next from 4
    // goes to 0. Other ids are passed to the base class.
    switch (view.getId()) {
    case R.id.catalog_previous:
      position--;
      if (position < 0) {
        position = catalog.loadChildren().size() - 1;
      }
      showItem(catalog, position);
      break;
    case R.id.catalog_next:
      position++;
      if (position > catalog.loadChildren().size() -1) {
        position = 0;
      }
      showItem(catalog, position);
      break;
    default:
      super.onClick(view);
    }
  }
  
  /**
   * Reads catalog and index from the cursor, sets emergencyMode from that child's alert level,
   * hides or restores the back button and icons, anchors the title between them and shows the
   * item. The child at the cursor index is cast to ScheduledItem, so the cursor must end at a
   * message.
   */
  @SuppressWarnings("deprecation")
  private void updateBackLayout()
  {
    // A cursor without a section gets one named MessageSection before the title is built.
    if (pageState.getSection() == null)
    {
      pageState.setSection(new ScreenInfo(null, "MessageSection", null));
    }
    
    catalog = pageState.getCurrentNode();
    position = pageState.getCurrentIndex();
    emergencyMode = ((ScheduledItem)catalog.loadChildren().get(position)).getLevel() == AlertLevel.emergency;

    String title = buildScreenTitle(true);

    TextView pageTitleV = (TextView)findViewById(R.id.page_title);

    // In emergency mode hide back button and icons, keeping their visibility to restore later
    if (emergencyMode) {
      // Saved only once, so a second emergency update does not overwrite the original values with
      // GONE.
      if (savedBackVisibility < 0) {
        savedBackVisibility = findViewById(R.id.page_back).getVisibility();
        savedIconsVisibility = findViewById(R.id.page_icons).getVisibility();
      }
      findViewById(R.id.page_back).setVisibility(View.GONE);
      findViewById(R.id.page_icons).setVisibility(View.GONE);
    } else if ((savedBackVisibility >= 0) && (savedIconsVisibility >= 0)) {
      findViewById(R.id.page_back).setVisibility(savedBackVisibility);
      findViewById(R.id.page_icons).setVisibility(savedIconsVisibility);
      savedBackVisibility = -1;
      savedIconsVisibility = -1;
    }

    RelativeLayout pageTitleBar = (RelativeLayout)findViewById(R.id.page_titlebar);

    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageTitleV.getLayoutParams();

    // The title sits after the back button and before the icons when they are visible, or against
    // the bar's edges when emergency mode has hidden them.
    if(findViewById(R.id.page_back).getVisibility() == View.VISIBLE) {
      params.addRule(RtlLayout.getEndFlag(), R.id.page_back);
    } else { params.addRule(RtlLayout.getEndRule()); }

    if(findViewById(R.id.page_icons).getVisibility() == View.VISIBLE) {
      params.addRule(RtlLayout.getStartFlag(), R.id.page_icons);
    } else { params.addRule(RtlLayout.getStartRule()); }

    pageTitleBar.updateViewLayout(pageTitleV, params);

    pageTitleV.setSelected(true);
    pageTitleV.setText(title);

    showItem(catalog, position);
  }
  
  /**
   * Builds a fresh DetailedMessageView for the child at pos, styled for the current emergency
   * mode, and replaces the detail pane's content with it.
   */
  private void showItem(Catalog cat, int pos)
  {
    Entity item = (Entity)cat.loadChildren().get(pos);
    ViewGroup detail = (ViewGroup)findViewById(R.id.detail);

    DetailedMessageView detailView = new DetailedMessageView(this, null);

    styleDetailView(detailView, emergencyMode);

    // The cursor follows the message shown, so that the card's actions act on it.
    pageState.pop();
    // Pop then push replaces only the last index, e.g. a cursor at index 2 ends at index 3 after
    // next.
    pageState.push(pos);
    detailView.bind(pageState, item);

    detail.removeAllViews();
    detail.addView(detailView);
  }
  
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
   * Returns null for every level: this screen builds no views through the factory.
   */
  @Override
  public final View createView(View previous, NavigationCursor state, Entity item, CatalogLevel level, Map context) {
    View view = null;
    
    return view;
  }
  
  /**
   * Builds layout params for the parts of a DetailedMessageView and applies them. Title, info,
   * date and logo params are always set; icon params only on large screens outside emergency mode,
   * and button and action params only on small screens outside emergency mode, the rest staying
   * null. Static, so HMultiPane styles its right pane the same way.
   */
  final static void styleDetailView(View view, boolean emergencyMode)
  {
    ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    RelativeLayout.LayoutParams iconsParams = null;
    RelativeLayout.LayoutParams buttonParams = null;
    RelativeLayout.LayoutParams actionParams = null;

    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    RtlLayout.setMirroredMargins(titleParams, DisplayUtils.scaleByDensity(28), DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(30), 0);
    titleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

    RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    RtlLayout.setMirroredMargins(infoParams, DisplayUtils.scaleByDensity(28), 0, DisplayUtils.scaleByDensity(30), 0);
    infoParams.addRule(RtlLayout.getEndRule());
    infoParams.addRule(RelativeLayout.BELOW, R.id.item_title);

    RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    RtlLayout.setMirroredMargins(dateParams, DisplayUtils.scaleByDensity(28), DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(30), 0);
    dateParams.addRule(RelativeLayout.BELOW, R.id.item_date);

    RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    RtlLayout.setMirroredMargins(logoParams, DisplayUtils.scaleByDensity(28), DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(30), DisplayUtils.scaleByDensity(10));
    logoParams.addRule(RelativeLayout.BELOW, R.id.item_logo);

    ((android.widget.TextView)view.findViewById(R.id.item_info)).setGravity(RtlLayout.getStartGravity());

    // Action buttons are only shown outside emergency mode
    if(!emergencyMode) {
      if (DisplayUtils.isLargeScreen())
      {
        // Large screens stack the buttons vertically in a density-scaled 132 column below the
        // title.
        iconsParams = new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(132), RelativeLayout.LayoutParams.WRAP_CONTENT);
        RtlLayout.setMirroredMargins(iconsParams, 0, DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(30), 0);
        iconsParams.addRule(RtlLayout.getStartRule());
        iconsParams.addRule(RelativeLayout.BELOW, R.id.item_title);

        ((android.widget.LinearLayout)view.findViewById(R.id.item_buttons)).setOrientation(LinearLayout.VERTICAL);
      }
      else
      {
        // Small screens use a single density-scaled 108 button below the title, centred and kept
        // to one line.
        buttonParams= new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(108), RelativeLayout.LayoutParams.WRAP_CONTENT);
        RtlLayout.setMirroredMargins(buttonParams, 0, DisplayUtils.scaleByDensity(20), DisplayUtils.scaleByDensity(30), 0);
        buttonParams.addRule(RtlLayout.getStartRule());
        buttonParams.addRule(RelativeLayout.BELOW, R.id.item_title);

        ((TextView)view.findViewById(R.id.item_button)).setGravity(Gravity.CENTER);
        ((TextView)view.findViewById(R.id.item_button)).setSingleLine(true);
        ((TextView)view.findViewById(R.id.item_button)).setTransformationMethod(SingleLineTransformationMethod.getInstance());
        ((TextView)view.findViewById(R.id.item_button)).setBackgroundResource(R.drawable.btn_bg_sel);
        ((TextView)view.findViewById(R.id.item_button)).setTextAppearance(AndroidUtilities.getActivity(), R.style.btn_action);

        // The action icon is aligned to the button's top and placed relative to it with
        // RtlLayout's start flag.
        actionParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        RtlLayout.setMirroredMargins(actionParams, 0, 0, DisplayUtils.scaleByDensity(4), 0);
        actionParams.addRule(RelativeLayout.ALIGN_TOP, R.id.item_button);
        actionParams.addRule(RtlLayout.getStartFlag(), R.id.item_button);

        ((ImageView)view.findViewById(R.id.item_action)).setClickable(true);
        ((ImageView)view.findViewById(R.id.item_action)).setBackgroundResource(R.drawable.btn_action_bg_sel);
      }
    }

    ((DetailedMessageView)view).applyLayoutParams(rootParams, dateParams, iconsParams, buttonParams, actionParams, titleParams, infoParams, logoParams);
  }
  
  /**
   * Reacts only to content changes matching this catalog and returns false in every case.
   */
  @SuppressWarnings("deprecation")
  @Override
  public boolean onNotification(Notification notification)
  {
    if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
      ContentChangedNotification contentChangedNotification = (ContentChangedNotification)notification;
      if (catalog.matchesContent(contentChangedNotification))
      {
        try
        {
          // Close the screen when no message is left to show
          if (catalog.loadChildren().size() == 0 || (catalog.loadChildren().size() == 1 && ((catalog.loadChildren().get(0)) instanceof UntitledGroup))) {
            finish();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }

    return false;
  }
  
  @Override
  public void onBackPressed() {
    // In emergency mode back is swallowed so the message cannot be left this way.
    if (!emergencyMode) {
      super.onBackPressed();
    }
  }
  
  @Override
  public final void updateBackButton() {
    if (!emergencyMode) {
      super.updateBackButton();
    }
  }
  
  @Override
  public final boolean showMenuDialog() {
    // Returning true without calling the base class reports the menu as handled while showing
    // none.
    if (emergencyMode) {
      return true;
    }

    return super.showMenuDialog();
  }
}
