package com.lormeno.twintv.ui2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;

/**
 * Base dialog that logs the opening and closing of popups, together with the
 * action that triggered them.
 *
 * @see Dialog
 */
public abstract class BasePopupDialog extends Dialog {

    /**
     Creates the dialog.

     @param - context: Context of the dialog.

     @see Context

     */
    public BasePopupDialog(final Context context) {
        super(context);
    }

    /**
     Creates the dialog with a theme.

     @param - context: Context of the dialog.
     @param - theme: Theme resource of the dialog.

     @see Context

     */
    public BasePopupDialog(final Context context, final int theme) {
        super(context, theme);
    }

    /**
     Sets the menu name that is logged with the popup.

     @param - menuName: Name of the menu.

     */
    public final void setMenuName(final String menuName) {
        // Only slot 0 is set here; the other three log parameters stay null.
        logParams[0] = menuName;
    }

    /**
     Sets the name of the button that opens the popup, logged as a UI action.

     @param - showButtonName: The name of the button.

     */
    public final void setButtonName(final String showButtonName) {
        this.showButtonName = showButtonName;
        logCategory = TriggerType.ui;
    }

    /**
     Sets the category and the name of the action that opens the popup.

     @param - category: The trigger type that is logged.
     @param - showButtonName: The name of the action.

     */
    public final void setLogTarget(final TriggerType category,
            final String showButtonName) {
        this.showButtonName = showButtonName;
        logCategory = category;
    }

    /**
     Records the back key as the last action before going back.

     */
    @Override
    public void onBackPressed() {
        // Set before super, which cancels a cancelable dialog and so dismisses it. The close is
        // then logged with the back key.
        setLastAction(new Trigger(TriggerType.key, "KEYCODE_BACK"));
        super.onBackPressed();
    }

    /**
     Logs the close if that was not done yet and unregisters the dialog.
     */
    @Override
    public void onDetachedFromWindow() {
        // A null lastAction means dismiss() did not log this close, so it is logged and cleared
        // here. Otherwise dismiss already logged it and only the action is cleared, giving one
        // ClosePopup per close.
        if (lastAction == null) {
            logClose(true);
        } else {
            setLastAction(null);
        }
        super.onDetachedFromWindow();
        AndroidUtilities.setDialog(null);
    }

    @Override
    public void show() {
        if (showButtonName == null) {
            new IllegalStateException(
                    "You should use show(String showButtonName) or set the name using setShowButtonName(String showButtonName)")
                            .printStackTrace();
        }
        AbstractMediaItemView.takeTrigger();
        if (showButtonName != null) {
            HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(
                    new Trigger(logCategory, showButtonName), "OpenPopup",
                    logParams);
        }
        // clearNameAfterShow stays true once showWithButton has set it, so later show() calls need
        // a new name before they are logged.
        if (clearNameAfterShow) {
            showButtonName = null;
        }
        super.show();
        AndroidUtilities.setDialog(this);
    }

    /**
     * Shows without logging or the name check, but still registers with AndroidUtilities.
     */
    public final void showPopup() {
        super.show();
        AndroidUtilities.setDialog(this);
    }

    public final void showWithButton(final TriggerType category,
            final String buttonName) {
        showButtonName = buttonName;
        logCategory = category;
        clearNameAfterShow = true;
        show();
    }

    @Override
    public void dismiss() {
        logClose(false);
        super.dismiss();
    }

    private void logClose(final boolean clearOnLog) {
        // Falls back to the current item trigger, then to APPLICATION_CLOSED, so a close is never
        // logged without an action.
        if (lastAction == null) {
            setLastAction(AbstractMediaItemView.takeTrigger());
            if (lastAction == null) {
                setLastAction(new Trigger(TriggerType.system,
                        "APPLICATION_CLOSED"));
            }
        }
        if (HandlerRegistry.getInstance() != null
                && HandlerRegistry.getInstance()
                        .getLoggingHandlers() != null
                && HandlerRegistry.getInstance().getLoggingHandlers()[0] != null) {
            HandlerRegistry.getInstance().getLoggingHandlers()[0]
                    .logAction(lastAction, "ClosePopup", logParams);
        }
        if (clearOnLog) {
            setLastAction(null);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // A press outside the decor view is recorded before super, which may cancel the dialog.
        if (event.getAction() == MotionEvent.ACTION_DOWN && (event.getX() < 0
                || event.getX() > getWindow().getDecorView().getWidth()
                || event.getY() < 0.0f || event
                        .getY() > getWindow().getDecorView().getHeight())) {
            setLastAction(new Trigger(TriggerType.key, "KEYCODE_TOUCH"));
        }

        return super.onTouchEvent(event);
    }

    /**
     * lastAction is static and shared by all popups. Non-null triggers are also forwarded to
     * TwinTVBaseActivity.
     */
    public static void setLastAction(final Trigger trigger) {
        lastAction = trigger;
        if (trigger != null) {
            TwinTVBaseActivity.setTrigger(trigger);
        }
    }

    public void closeDialog() {
        dismiss();
    }

    private String showButtonName;

    private String[] logParams = new String[4];

    private TriggerType logCategory;

    boolean clearNameAfterShow = false;

    public static Trigger lastAction;
}
