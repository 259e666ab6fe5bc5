/*
 * Shared base for settings activities: it registers one receiver for two broadcast types, reshows
 * or hides shared dialogs across resume and pause, and logs screen open and close triggers.
 * onCreate registers the receiver and initialises AndroidUtilities before super.onCreate runs, and
 * onDestroy unregisters it and then announces the destruction. The static orientation value,
 * shared by every instance, makes onResume and onPause skip screen-open and screen-close work when
 * the orientation has changed. The static backPressed flag carries a back press into the next
 * updateBackButton call. The menu key, the options menu and a page_menu click all open the
 * settings menu through toggleSettingsMenu.
 */
package com.lormeno.twintv.application;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;

import java.util.Iterator;

/**
 * Provides pretty much the same functionality as {@link TwinTVBaseActivity}, but just
 * for settings screens.
 */
public class AbstractSettingsActivity extends FragmentActivity {
  /**
   * Action shared by both broadcast kinds; the two filters differ only in data type,
   * whateverAction or destroyedAction, which the broadcast helpers set with setType.
   */
  private static String clearAction = "clear2";
  static String whateverAction = "content2://whatever_you_like";
  private static String destroyedAction = "content://activityDestroyed2";
  /**
   * Static, so it outlives the activity that was left: onBackPressed sets it and the next
   * updateBackButton call on any settings instance consumes it once.
   */
  private static boolean backPressed = false;
  SettingsReceiver receiver;
  /**
   * Last seen orientation, shared by all instances; -1 means not yet recorded, so the first
   * onCreate stores the current value.
   */
  static int orientation = -1;
  /**
   * Built in onResume and shown by toggleSettingsMenu only once it reports isLoaded.
   */
  protected MenuDialog settingsDialog = null;

  /** {@inheritDoc} */
  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    // The same receiver is registered with both filters, and the single unregisterReceiver in
    // onDestroy removes both registrations.
    receiver = new SettingsReceiver(this);
    registerReceiver(receiver, IntentFilter.create(clearAction, whateverAction));
    registerReceiver(receiver, IntentFilter.create(clearAction, destroyedAction));
    
    if (orientation == -1) {
      orientation = getResources().getConfiguration().orientation;
    }
    AndroidUtilities.setContext(getApplicationContext());
    AndroidUtilities.initialize(this);
    RtlLayout.applyLocale();

    TwinTVBaseActivity.isMenuSupported();
    // A window feature must be requested before any content view is set, so this call stays ahead
    // of super.onCreate and the subclasses' setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
  }

  /**
   * Keeps the last guide item whose page type is TSettingsScrn; the cursor is built even when
   * nothing matches and then wraps a null screen.
   */
  private static NavigationCursor findSettingsScreen() {
    ScreenInfo settingsScreen = null;
    for (ScreenInfo si : UserSession.getInstance().getCustomer().getGuideItems()) {
      if ("TSettingsScrn".equals(si.getPageType())) {
        settingsScreen = si;
      }
    }
    return new NavigationCursor(settingsScreen, null);
  }

  
  
  
  @Override
  protected void onDestroy() {
    // The receiver is removed first, so the destroyed broadcasts sent below reach other live
    // receivers but not this one.
    unregisterReceiver(receiver);
    super.onDestroy();
    broadcastDestroyed(this);
    TwinTVBaseActivity.broadcastActivityDestroyed(this);
  }
  
  /**
   * Sends clearAction typed destroyedAction, which matches the second filter registered in
   * onCreate.
   */
  public static void broadcastDestroyed(Context context) {
    Intent intent = new Intent(clearAction);
    intent.setType(destroyedAction);
    context.sendBroadcast(intent);
  }

  /** {@inheritDoc} */
  @Override
  protected void onResume() {
    String message =
        "AbstractSettingsActivity.onResume[" + this + "]:" + getClass() + "; ; bg=" + 
            AndroidUtilities.isInBackground(this);
    AndroidUtilities.initialize(this);
    if (AndroidUtilities.isSessionExpired()) {
      AndroidUtilities.restartApp();
    }
    super.onResume();

    updateBackButton();
    // Example: stored portrait, now landscape, so no ScreenOpenTask runs and orientation is
    // updated to landscape for the next comparison.
    if (orientation == getResources().getConfiguration().orientation
        && !DisplayUtils.isLargeScreen()) {
      new ScreenOpenTask(this).executeOnPool(new Object[0]);
    }
    orientation = getResources().getConfiguration().orientation;

    if (findSettingsScreen() != null && settingsDialog == null) {
      settingsDialog = new MenuDialog(this, findSettingsScreen());
    }

    // Locked dialogs hidden in onPause are shown again; an entry without a window, or whose show
    // throws, is dropped through the iterator so the list can change while it is walked.
    Iterator<Dialog> it = AndroidUtilities.getLockedDialogs().iterator();
    while (it.hasNext()) {
      Dialog d = it.next();
      if (d.getWindow() == null) {
        it.remove();
      } else if (d.isShowing() == false) {
        try {
          d.show();
        } catch (Exception quiet) {
          it.remove();
        }
      }
    }
  }

  @Override
  protected void onPause() {
    String message =
        "AbstractSettingsActivity.onPause[" + this + "]:" + getClass() + "; ; bg=" + 
            AndroidUtilities.isInBackground(this);
    
    // Ordinary dialogs are dismissed and then forgotten when the list is cleared below, while
    // locked dialogs are only dismissed and stay listed so onResume can reshow them.
    AndroidUtilities.resetTimer();
    for (Dialog dlg : AndroidUtilities.getDialogs()) {
      if (dlg != null && dlg.isShowing()) {
        dlg.dismiss();
      }
    }

    // Dismiss any locked dialog that is still showing.
    Iterator<Dialog> it = AndroidUtilities.getLockedDialogs().iterator();
    while (it.hasNext()) {
      Dialog d = it.next();
      // A dialog with no window is discarded, and so is one whose dismiss throws.
      if (d.getWindow() == null) {
        it.remove();
      } else if (d.isShowing()) {
        try {
          d.dismiss();
        } catch (Exception quiet) {
          it.remove();
        }
      }
    }

    AndroidUtilities.getDialogs().clear();
    super.onPause();
    
    // Close logging runs only for SettingsMain on a non-large screen, with a created view handler
    // and no orientation change since the stored value.
    if (orientation == getResources().getConfiguration().orientation
        && IViewHandler.isCreated()
        && this instanceof SettingsMain && !DisplayUtils.isLargeScreen()) {

      Trigger openTrigger;
      // With no previous trigger, APPLICATION_CLOSED is set as the trigger and the next screen
      // opens with APPLICATION_OPENED; otherwise the last trigger is reused for the open.
      if (TwinTVBaseActivity.lastTrigger == null) {
        TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.system, "APPLICATION_CLOSED"));
        openTrigger = new Trigger(TriggerType.system, "APPLICATION_OPENED");
      } else {
        openTrigger = TwinTVBaseActivity.lastTrigger;
      }
      
      // Only the first logging handler is called, and it receives lastTrigger as read after any
      // setTrigger call above.
      HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenClose(
          TwinTVBaseActivity.lastTrigger, currentScreenEntity());
      TwinTVBaseActivity.setScreenOpenTrigger(openTrigger, true);
    }
  }

  
  /**
   * The close log names the screen only by the subclass's simple class name.
   */
  final ScreenInfo currentScreenEntity() {
    return new ScreenInfo(null, getClass().getSimpleName(), null);
  }

  @Override
  public void onBackPressed() {
    TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.key, "KEYCODE_BACK"));
    backPressed = true;
    // On the last activity, back runs the start-screen action with the customer's home screen and
    // start item, clears the menu cache and finishes, instead of the default back handling.
    if (AndroidUtilities.isLastActivity(this)) {
      final Application cust = UserSession.getInstance().getCustomer();
      Action action = new Action("OpenStartScreen", null, ActionType.OPENITEM, false);
      action.setScreen(cust.getHomeScreen());
      action.setItems(cust.getStartItem());
      action.executeClosing(new Trigger(TriggerType.system, "APPLICATION_OPENED"));
      MenuDialog.clearCache();
      finish();
    } else {
      super.onBackPressed();
      overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
    }
  }
  
  /**
   * Sends clearAction typed whateverAction, which matches the first filter registered in onCreate.
   */
  public static void broadcastWhatever(Context context) {
    Intent intent = new Intent(clearAction);
    intent.setType(whateverAction);
    context.sendBroadcast(intent);
  }

  final void updateBackButton() {
    // A pending back press is consumed and the button left unchanged; otherwise SettingsMain hides
    // it (INVISIBLE keeps its space) and other screens show a localised back label with a click
    // listener.
    if (backPressed) {
      backPressed = false;
    } else {
      TextView backButton = (TextView) findViewById(R.id.page_back);
      if (backButton != null) {
        boolean visibility = !(this instanceof SettingsMain);
        if (visibility == false) {
          backButton.setVisibility(View.INVISIBLE);
        } else {
          backButton.setVisibility(View.VISIBLE);
          backButton.setText(Application.getString(TextKey.genBack));
          backButton.setOnClickListener(new AboutBackClickListener(this));
        }
      }
    }
  }
  
  @Override
  public boolean onCreateOptionsMenu(final Menu menu) {
    getMenuInflater().inflate(R.menu.menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    boolean returnValue = false;
    // Any item other than the menu item returns false, and so does the menu item when no menu
    // could be shown.
    switch (item.getItemId()) {
      case R.id.menu:
        returnValue = toggleSettingsMenu();
        break;
    }
    return returnValue;
  }

  @Override
  public boolean onKeyUp(final int keyCode, final KeyEvent event) {

    // The menu key is consumed only when a menu was shown; otherwise it falls through to the
    // default handling.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      if (toggleSettingsMenu()) {
        return true;
      }
    }
    return super.onKeyUp(keyCode, event);
  }

  /**
   * Shows the settings menu.
   * @return true if the menu was shown, false if it wasn't possible
   */
  private boolean toggleSettingsMenu() {
    boolean didHandle = true;
    // With the new loader, only a dialog that exists and is loaded is shown, and any other case
    // returns false; without the new loader, a fresh dialog with no cursor is built on every call.
    if (MenuDialog.useNewLoader && settingsDialog != null && settingsDialog.isLoaded()) {
      settingsDialog.show();
    } else if (MenuDialog.useNewLoader == false) {
      new MenuDialog(this, null).show();
    } else {
      didHandle = false;
    }
    return didHandle;
  }

  /**
   * This public View-taking signature is the form layout onClick attributes require; only
   * page_menu is handled.
   */
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.page_menu:
        toggleSettingsMenu();
        break;

      default:
        break;
    }
  }
}
