/*
 * Base activity for the app's screens, tying the Android lifecycle to shared app state. onCreate
 * registers broadcast and notification listeners that onDestroy removes again, and
 * onResume/onPause start and stop the five-second refresh, re-show or dismiss locked dialogs and
 * report screen opens and closes. Process-wide statics carry the navigation trigger from one
 * screen to the next: setTrigger records the user's action, reportScreenClose turns it into the
 * screen-open trigger, and a screen-open task reads and clears it. Other static maps pass
 * callbacks and list results between activities under an integer id taken from nextActionId.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application2.RemoteScreen;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.PlaybackManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.adapters.ChannelDetailRowAdapter;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.dialogs.SearchDialog;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.dialog.ChannelSelectListener;
import com.lormeno.twintv.ui2.dialog.MessageDialog;
import com.lormeno.twintv.ui2.dialog.ServiceListPopup;
import com.lormeno.twintv.ui2.views.items.DetailedCatalogView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TwinTVBaseActivity extends Activity implements View.OnClickListener, NotificationListener {
    /**
     * Static, so it survives from the screen that is closing to the one that opens next; read
     * through getScreenOpenTrigger, which supplies a default when it is null.
     */
    private static Trigger screenOpenTrigger;
    /**
     * The most recent trigger from a key, button or system event; reportScreenClose consumes it
     * and setScreenOpenTrigger with removeClickTrigger resets it to null.
     */
    public static Trigger lastTrigger;

    /**
     * Can be called from a background thread: the dialog for the exception's error info is posted
     * to the UI thread of the activity held by AndroidUtilities.
     */
    public static void postServiceEvent(final ServiceException exception) {
        final SystemMessage message = exception.getErrorInfo();

        AndroidUtilities.getActivity().runOnUiThread(new DialogRunnable(message));

    }

    /**
     * Many features (menu, screen logging, back handling, service list) are skipped when this
     * returns null.
     */
    public abstract NavigationCursor getScreenState();

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;

        final int id = item.getItemId();
        switch (id) {
            case R.id.menu: {
                result = showMenuDialog();
                break;
            }
        }

        return result;
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // When no menu dialog could be shown, the key falls through to the default handling.
            boolean result = showMenuDialog();
            if (result) {
                return true;
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Returns true only if a dialog was shown. With the new loader, the dialog prepared in
     * onResume or onConfigurationChanged is reused and shown only once loaded; otherwise a new
     * dialog is built on every call.
     */
    public boolean showMenuDialog() {
        boolean result = true;
        if (MenuDialog.useNewLoader && (menuDialog != null) && menuDialog.isLoaded() && (getScreenState() != null)) {
            menuDialog.show();
        } else if (!MenuDialog.useNewLoader && (getScreenState() != null)) {
            final MenuDialog dialog = new MenuDialog(this, getScreenState());
            dialog.show();
        } else {
            result = false;
        }
        return result;
    }

    @Override
    protected void onNewIntent(final android.content.Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy; each filter matches the
        // action together with the type string set by broadcastContentChanged or
        // broadcastActivityDestroyed.
        screenReceiver = new ActivityBroadcastReceiver(this, (byte) 0);
        registerReceiver(screenReceiver, IntentFilter.create(ACTION_BROADCAST, CONTENT_CONTENT_CHANGED));
        registerReceiver(screenReceiver, IntentFilter.create(ACTION_BROADCAST, CONTENT_ACTIVITY_DESTROYED));
        AndroidUtilities.setContext(getApplicationContext());
        AndroidUtilities.initialize(this);
        RtlLayout.applyLocale();

        // Must run before any content view is set, so subclasses have to call this onCreate before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The orientation is static and shared by all screens; it is taken from the configuration
        // only on the first creation, while -1 still marks it as unset.
        if (orientation == -1) {
            orientation = getResources().getConfiguration().orientation;
        }

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        final Configuration configuration = getResources().getConfiguration();
        DisplayUtils.setDisplayMetrics(metrics);
        DisplayUtils.setConfiguration(configuration);

        NotificationCenter.getInstance();

        super.onCreate(savedInstanceState);
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);

    }

    public static boolean isMenuSupported() {
        return false;
    }

    /**
     * Skipped on EpgOverview. If the back label is visible, the service-list container (the
     * grandparent of the button) is placed at the end side of the label; otherwise it gets the
     * plain end rule with no anchor. The title bar then applies the changed parameters.
     */
    private void updateBackLayout() {
        if (!(this instanceof EpgOverview) && findViewById(R.id.page_servicelist) != null) {
            final View backLabel = findViewById(R.id.page_back);
            final RelativeLayout layout2 = (RelativeLayout) findViewById(R.id.page_servicelist).getParent().getParent();
            final RelativeLayout layout1 = (RelativeLayout) findViewById(R.id.page_titlebar);
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) layout2.getLayoutParams();
            if ((backLabel != null) && (backLabel.getVisibility() == View.VISIBLE)) {
                rlp.addRule(RtlLayout.getEndFlag(), R.id.page_back);
                rlp.addRule(RtlLayout.getEndRule(), 0);
            } else {
                rlp.addRule(RtlLayout.getEndRule());
            }
            layout1.updateViewLayout(layout2, rlp);
        }
    }

    protected void updateFeatureViews() {
        updateViewForFeature(R.id.page_search, FeatureType.fSearch);
        updateViewForFeature(R.id.page_remote, FeatureType.fRemoteControl);
    }

    /**
     * The view is shown only when the first licensing handler returns ok for the feature; any
     * other result hides it with GONE, so it takes no space in the layout.
     */
    private void updateViewForFeature(final int viewId, final FeatureType feature) {
        final View view = findViewById(viewId);

        final String message = "TwinTVBaseActivity.updateViewForFeature: " + view + " feature: " + feature.name();

        if (view != null) {
            final PlaybackManager pbMgr = HandlerRegistry.getInstance().getLicensingHandlers()[0];
            final String detail = "TwinTVBaseActivity.updateViewForFeature: " + feature.name() + ", license: " + pbMgr.isEntitled(feature).name();
            if ((pbMgr.isEntitled(feature) == EntitlementResult.ok)) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);

            }
        }
    }

    @Override
    protected void onResume() {
        // An expired session restarts the app and skips the rest of the resume; super.onResume is
        // still called because the Android lifecycle requires it.
        if (AndroidUtilities.isSessionExpired()) {
            AndroidUtilities.restartApp();
            super.onResume();
            return;
        }
        AndroidUtilities.initialize(this);
        AndroidUtilities.activate();
        final String message = "onResume[" + this + "]:" + String.valueOf(this.getClass()) + "; ; bg=" + AndroidUtilities.isInBackground(this);

        super.onResume();
        ChannelDetailRowAdapter.resumeAll();
        onScreenReady();
        paused = false;
        updateBackButton();

        // The runnable is removed again in onPause, so it can fire only while the screen is in the
        // foreground.
        uiHandler.postDelayed(refreshRunnable, 5 * 1000);

        if ((getScreenState() != null) || (this instanceof MenuMore)) {
            final Configuration cfg = getResources().getConfiguration();
            // A screen open is logged only when the orientation matches the stored one, so
            // resuming after a rotation is not counted as a new screen open.
            if (orientation == cfg.orientation) {
                new ScreenOpenTask2(this).executeOnPool(new Object[0]);
            }
        }

        // Stored after the check so the next resume compares against this screen's orientation.
        orientation = getResources().getConfiguration().orientation;

        updateFeatureViews();

        updateBackLayout();

        if (MenuDialog.useNewLoader && (getScreenState() != null) && (menuDialog == null)) {
            menuDialog = new MenuDialog(this, getScreenState());
        }

        // Locked dialogs are re-shown on each resume. Any whose window is gone, or whose show call
        // throws, is removed from the list so it is not tried again.
        final Iterator<Dialog> it = AndroidUtilities.getLockedDialogs().iterator();
        while (it.hasNext()) {
            final Dialog dialog = it.next();
            if (dialog.getWindow() == null) {
                it.remove();
                continue;
            }
            if (!dialog.isShowing()) {
                try {
                    dialog.show();
                } catch (final Exception e) {
                    // window may no longer exist
                    it.remove();
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Does nothing while paused. A pending back press consumes the flag and skips exactly one
     * update. Otherwise the back label is hidden when the screen state's isDirty is true and shown
     * with the localized label and a back listener when it is false, and the title bar is then
     * laid out again.
     */
    public void updateBackButton() {
        if (!paused) {
            if (backPressedFlag) {
                backPressedFlag = false;
            } else {
                final TextView view = (TextView) findViewById(R.id.page_back);

                if (view != null) {
                    boolean isHome = false;
                    if (getScreenState() != null) {
                        isHome = getScreenState().isDirty();
                    }

                    if (isHome) {
                        view.setVisibility(View.INVISIBLE);
                        // The listener is removed as well, so an invisible label cannot trigger a
                        // back action.
                        view.setOnClickListener(null);
                    } else {
                        view.setVisibility(View.VISIBLE);
                        view.setText(Application.getString(TextKey.genBack));
                        view.setOnClickListener(new BackPressListener(this));
                    }

                    updateBackLayout();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        final String message = "onPause[" + this + "]:" + String.valueOf(this.getClass()) + "; ; bg=" + AndroidUtilities.isInBackground(this);
        AndroidUtilities.resetTimer();
        AndroidUtilities.deactivate();
        HorizontalListView.clearActive();
        paused = true;
        // Pairs with the postDelayed call in onResume.
        uiHandler.removeCallbacks(refreshRunnable);
        super.onPause();

        ChannelDetailRowAdapter.pauseAll();

        DetailedCatalogView.releaseDividers();

        // Uses the same orientation check as onResume, and reports the close only once the view
        // handler exists.
        if (((getScreenState() != null) || (this instanceof MenuMore)) && (orientation == getResources().getConfiguration().orientation)) {
            if (IViewHandler.isCreated()) {
                reportScreenClose();
            }
        }
    }

    /**
     * When no trigger is recorded, the close is logged with an APPLICATION_CLOSED trigger and the
     * next screen opens with APPLICATION_OPENED. Otherwise the recorded trigger serves for both.
     * The last step clears lastTrigger, so each trigger drives one close/open pair.
     */
    void reportScreenClose() {
        Trigger trigger;
        if (lastTrigger == null) {
            // no trigger recorded, assume application opened
            setTrigger(new Trigger(TriggerType.system, "APPLICATION_CLOSED"));
            trigger = new Trigger(TriggerType.system, "APPLICATION_OPENED");
        } else {
            trigger = lastTrigger;
        }
        if (getScreenState() != null) {
            // This is the trigger just set above when none had been recorded.
            HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenClose(lastTrigger, getScreenState().getSection());
        }
        setScreenOpenTrigger(trigger, true);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        // Every dialog is dismissed before the view tree is recycled, so none is left attached to
        // a destroyed window.
        for (final Dialog dialog : AndroidUtilities.getDialogs()) {
            if ((dialog != null) && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        final Iterator<Dialog> it = AndroidUtilities.getLockedDialogs().iterator();
        while (it.hasNext()) {
            final Dialog dialog = it.next();
            if (dialog.getWindow() == null) {
                it.remove();
                continue;
            }
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (final Exception e) {
                    // window may no longer exist
                    it.remove();
                }
            }
        }
        AndroidUtilities.getDialogs().clear();
        final ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        // Only the first child of the content frame (the root of the inflated layout) is recycled.
        AndroidUtilities.recycleView(content.getChildAt(0));
        // Balances the registration in onCreate; a second destroy of the same instance would fail
        // here because the field is null afterwards.
        unregisterReceiver(screenReceiver);
        screenReceiver = null;
        refreshRunnable = null;
        menuDialog = null;
        if (exitDialog != null) {
            exitDialog.release();
        }
        if (serviceListPanel != null) {
            serviceListPanel.release();
        }
        exitDialog = null;
        serviceListPanel = null;
        final TextView view = (TextView) findViewById(R.id.page_back);
        if (view != null) {
            view.setOnClickListener(null);
        }

        super.onDestroy();
        // Notifies receivers in other screens after this one is torn down.
        AbstractSettingsActivity.broadcastDestroyed(this);
        broadcastActivityDestroyed(this);

        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
    }

    /**
     * Receivers registered in onCreate match this action and type, so every live screen's receiver
     * gets the broadcast.
     */
    public static void broadcastContentChanged(final Context context) {
        final Intent intent = new Intent(ACTION_BROADCAST);
        intent.setType(CONTENT_CONTENT_CHANGED);
        context.sendBroadcast(intent);
    }

    public static void broadcastActivityDestroyed(final Context context) {
        final Intent intent = new Intent(ACTION_BROADCAST);
        intent.setType(CONTENT_ACTIVITY_DESTROYED);
        context.sendBroadcast(intent);
    }

    private static String ACTION_BROADCAST = "clear";
    static String CONTENT_CONTENT_CHANGED = "content://whatever_you_like";
    private static String CONTENT_ACTIVITY_DESTROYED = "content://activityDestroyed";

    @Override
    protected void onRestart() {
        if (serviceListPanel != null) {
            serviceListPanel.refreshActiveServiceList();
        }
        super.onRestart();

    }

    @Override
    public void onLowMemory() {
        System.gc();
        System.gc();
        System.gc();
        Toast.makeText(this, "onLowMemory", Toast.LENGTH_LONG).show();
        super.onLowMemory();
    }

    /**
     * Static one-shot flag: set by the back handlers and cleared by the next updateBackButton,
     * which then leaves the back label unchanged.
     */
    private static boolean backPressedFlag = false;

    @Override
    public void onBackPressed() {
        // Recorded before navigating so the close report and the player see a KEYCODE_BACK
        // trigger.
        setTrigger(new Trigger(TriggerType.key, "KEYCODE_BACK"));

        backPressedFlag = true;
        if ((getScreenState() != null) && getScreenState().isDirty()) {
            final Application app = UserSession.getInstance().getCustomer();
            final ScreenInfo startScreen = getScreenState().getSection();
            final Catalog rootNode = getScreenState().getRootNode();

            // Identity comparison: the exit warning appears only when the screen shows the exact
            // home screen and start item objects of the customer.
            if ((startScreen == app.getHomeScreen()) && (rootNode == app.getStartItem())) {
                showExitDialog();
            } else {
                // Any other screen with this state reopens the start screen, closing this one with
                // an APPLICATION_OPENED trigger; the menu cache is cleared and this activity
                // finishes.
                final Action action = new Action("OpenStartScreen", null, ActionType.OPENITEM, false);
                final ScreenInfo si = app.getHomeScreen();
                action.setScreen(si);
                action.setItems(app.getStartItem());
                action.executeClosing(new Trigger(TriggerType.system, "APPLICATION_OPENED"));
                MenuDialog.clearCache();
                finish();
            }
        } else {
            // Normal back navigation; the remote screen slides out downward, other screens use the
            // page-close animation.
            super.onBackPressed();
            if (this instanceof RemoteScreen) {
                overridePendingTransition(R.anim.remain_visible, R.anim.push_bottom_out);
            } else {
                overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
            }
        }

    }

    /**
     * Works like onBackPressed with a caller-supplied trigger, but with a screen state whose
     * isDirty is true it always shows the exit dialog and does no home-screen check.
     */
    public void onTriggeredBack(final Trigger trigger) {
        setTrigger(trigger);

        backPressedFlag = true;
        if ((getScreenState() != null) && getScreenState().isDirty()) {
            showExitDialog();
        } else {
            super.onBackPressed();
            if (this instanceof RemoteScreen) {
                overridePendingTransition(R.anim.remain_visible, R.anim.push_bottom_out);
            } else {
                overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
            }
        }
    }

    /**
     * When disabled through setExitWarningEnabled, nothing is shown and the back press has no
     * effect.
     */
    private void showExitDialog() {
        if (exitWarningEnabled) {
            final AlertDialog.Builder exitBuilder = new AlertDialog.Builder(this);
            exitBuilder.setTitle(Application.getString(TextKey.genWarning));
            exitBuilder.setMessage(Application.getString(TextKey.androidExitWarning));
            exitBuilder.setCancelable(true);
            exitBuilder.setPositiveButton(Application.getString(TextKey.genYes), new LogoutConfirmListener(TwinTVBaseActivity.this));
            exitBuilder.setNegativeButton(Application.getString(TextKey.genNo), new NoOpClickListener2(TwinTVBaseActivity.this));
            final MessageDialog messageDialog = new MessageDialog(exitBuilder.create());
            messageDialog.setDialogIcon();
            messageDialog.showDialog(true);
        }
    }

    private static int actionCounter = 0;

    /**
     * Synchronized so concurrent callers get distinct ids. When the counter reaches
     * Integer.MAX_VALUE it restarts: that call returns 0 and leaves the counter at 1, so ids run
     * from 0 to MAX_VALUE-1 and never overflow to negative.
     */
    public static synchronized int nextActionId() {
        if (actionCounter == Integer.MAX_VALUE) {
            actionCounter = 0;
        }
        return actionCounter++;
    }

    private static SparseArray actionCallbacks = new SparseArray();

    /**
     * The id is expected to come from nextActionId and to travel to the target activity as the
     * "actionCtr" intent extra.
     */
    public static void putActionCallback(final int id, final NavigationCursor callback) {
        actionCallbacks.put(id, callback);
    }

    public static NavigationCursor takeActionCallback(final Intent intent, final NavigationCursor defaultValue) {
        final Bundle extras = intent.getExtras();
        // With no extras the key falls back to 0, which matches a callback stored under id 0.
        final int actionCtr = extras != null ? extras.getInt("actionCtr") : 0;
        final NavigationCursor result = (NavigationCursor) actionCallbacks.get(actionCtr);
        // Removed on read, so each callback is handed out once; a second take returns the default.
        actionCallbacks.remove(actionCtr);
        return result != null ? result : defaultValue;
    }

    private static SparseArray listResults = new SparseArray();

    public static void putListResult(final int id, final List result) {
        listResults.put(id, result);
    }

    /**
     * Like takeActionCallback: the entry is removed, and the given fallback list is returned when
     * no result was stored under the id.
     */
    public static List takeListResult(final int id, final List result) {
        final List data = (List) listResults.get(id);
        listResults.remove(id);
        return data != null ? data : result;
    }

    @SuppressWarnings("WeakerAccess")
    protected SearchDialog exitDialog;
    @SuppressWarnings("WeakerAccess")
    protected ServiceListPopup serviceListPanel;
    protected Handler uiHandler = new Handler();
    /**
     * Starts true and becomes false only in onResume, so updateBackButton does nothing before the
     * first resume.
     */
    Boolean paused = true;
    protected MenuDialog menuDialog = null;
    protected abstract void onScreenReady();

    private boolean exitWarningEnabled = true;

    public final void setExitWarningEnabled(final boolean exitWarningEnabled) {
        this.exitWarningEnabled = exitWarningEnabled;
    }

    static int orientation = -1;

    /**
     * Posted five seconds after each resume and removed in onPause.
     */
    Runnable refreshRunnable = new OverlayHideRunnable(this);

    private boolean startingActivity = false;

    /**
     * Walks the tree depth-first; media item views are released and not descended into, other view
     * groups are searched recursively.
     */
    final void releaseMediaItems(final ViewGroup group) {
        for (int idx = 0; idx < group.getChildCount(); ++idx) {
            final View next = group.getChildAt(idx);
            if (next != null) {
                if (next instanceof AbstractMediaItemView) {
                    ((AbstractMediaItemView) next).release();
                } else if (next instanceof ViewGroup) {
                    releaseMediaItems((ViewGroup) next);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (exitDialog != null) {
            if (exitDialog.isShowing()) {
                // The exit dialog's state is saved only while it is showing; the service list
                // panel saves into the bundle returned here.
                outState = exitDialog.saveState(outState);
            }
        }
        if (serviceListPanel != null) {
            serviceListPanel.saveState(outState);
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (exitDialog != null) {
            exitDialog.onRestoreInstanceState(savedInstanceState);
        }

        if (serviceListPanel != null) {
            serviceListPanel.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // A configuration change can skip onResume, so the cached menu dialog is also created
        // here.
        if (MenuDialog.useNewLoader && (getScreenState() != null) && (menuDialog == null)) {
            menuDialog = new MenuDialog(this, getScreenState());
        }

        // At most one popup is closed: the service list if it is showing, otherwise the exit
        // dialog.
        if (serviceListPanel != null && serviceListPanel.isShowing()) {
            serviceListPanel.closeDialog();
        } else if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.closeDialog();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.page_menu:
                showMenuDialog();
                break;
            case R.id.page_search:
                // Ignored while the dialog is already showing, so a second tap does not open it
                // again.
                if (exitDialog != null && !exitDialog.isShowing()) {
                    exitDialog.trackScreen("Searchbutton");
                }
                break;
            case R.id.page_servicelist:
                if (serviceListPanel != null && !serviceListPanel.isShowing()) {
                    serviceListPanel.showWithButton(TriggerType.ui, "Servicelistbutton");
                }
                break;
            case R.id.page_remote:
                // On the remote screen the remote button acts as back; elsewhere a background scan
                // task is started.
                if (this instanceof RemoteScreen) {
                    onTriggeredBack(new Trigger(TriggerType.ui, "RemoteButton"));
                } else {
                    new RemoteScanTask(this).executeOnPool(new String[0]);
                }
                break;
        }
    }

    @Override
    public boolean onSearchRequested() {
        // The search key opens the dialog only when neither it nor the service list is already
        // showing.
        if ((exitDialog != null) && !exitDialog.isShowing() && ((serviceListPanel == null) || !serviceListPanel.isShowing())) {
            exitDialog.trackScreen("KEYCODE_SEARCH");
        }
        return super.onSearchRequested();
    }

    /**
     * The same trigger goes to Player as its return target, so clearing it here also clears that
     * target.
     */
    public static void setTrigger(final Trigger trigger) {
        lastTrigger = trigger;
        Player.setReturnTarget(trigger);
    }

    /**
     * Passing true also resets lastTrigger to null through setTrigger.
     */
    public static void setScreenOpenTrigger(final Trigger trigger, final boolean removeClickTrigger) {
        screenOpenTrigger = trigger;

        if (removeClickTrigger) {
            setTrigger(null);
        }
    }

    /**
     * Lazy default: a null trigger becomes APPLICATION_OPENED, which also clears lastTrigger as a
     * side effect.
     */
    public static Trigger getScreenOpenTrigger() {
        if (screenOpenTrigger == null) {
            setScreenOpenTrigger(new Trigger(TriggerType.system, "APPLICATION_OPENED"), true);
        }

        return screenOpenTrigger;
    }

    @Override
    public void startActivity(final Intent intent) {
        startingActivity = true;
        super.startActivity(intent);
    }

    private ActivityBroadcastReceiver screenReceiver;

    @Override
    public void finish() {

        super.finish();
    }

    /**
     * Builds the header title from the titles of the screen's breadcrumbs.
     */
    protected final String buildScreenTitle(final boolean isChannels) {
        // Any exception (for example no screen state, or no breadcrumb left after the removal) is
        // printed and the empty string is returned.
        String result = "";
        try {
            final StringBuilder sb = new StringBuilder();
            // A copy: the cursor may hand out its cached list, which the removal below must not change.
            final List<Catalog> crumbList = new ArrayList<Catalog>(getScreenState().buildList());

            // drop the last breadcrumb unless building the channel title
            if (!isChannels) {
                // Example: crumbs Home, Movies, Action with isChannels false leave Home, Movies.
                crumbList.remove(crumbList.size() - 1);
            }

            // Large screens join all non-empty titles with ": ", giving "Home: Movies" for the
            // example; other screens show only the last remaining title, "Movies".
            if (DisplayUtils.isLargeScreen()) {

                for (final Catalog crumb : crumbList) {
                    final String next = crumb.getTitle();
                    if ((next != null) && (next.length() > 0)) {
                        if (sb.length() > 0) {
                            sb.append(": ");
                        }
                        sb.append(next);
                    }
                }
            } else {
                final String title = crumbList.get(crumbList.size() - 1).getTitle();
                if ((title != null) && (title.length() > 0)) {
                    sb.append(title);
                }
            }

            result = sb.toString();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The work runs on the task pool, off the UI thread.
     */
    protected final void showHelpScreen() {
        final SearchEntitlementTask task = new SearchEntitlementTask(this);
        task.executeOnPool(new String[0]);
    }

    protected final void showServiceList(final ChannelSelectListener listener) {
        // The panel is created only when the root node is the current-service-list catalog and the
        // first licensing handler returns ok for service lists; in all other cases the button's
        // parent is hidden.
        if ("zw:channelcatalogs/$CURRENT_SERVICELIST$".equals(getScreenState().getRootNode().getId()) && (HandlerRegistry.getInstance()
                .getLicensingHandlers() != null) && (HandlerRegistry.getInstance().getLicensingHandlers().length > 0)
                && (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fServiceLists) == EntitlementResult.ok)) {

            serviceListPanel = new ServiceListPopup(TwinTVBaseActivity.this);
            serviceListPanel.addListener(listener);
        } else {
            //hide the service list button
            ((View) findViewById(R.id.page_servicelist).getParent()).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onNotification(final Notification notification) {
        return false;
    }
}
