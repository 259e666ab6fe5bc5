package com.lormeno.twintv.ui2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TypefaceManager;

/**
 * Wrapper around an AlertDialog that shows a message to the user.
 *
 * @see AlertDialog
 */
public final class MessageDialog {
    /*
     Wrap an existing dialog.

     */
    public MessageDialog(final AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     Create a message dialog.
     @param - Context: Context of the dialog.
     @param - Message: The text in the alert box.
     @param - Title: Title of the alert box.
     @param - Buttons: When two labels are given, the first one is used for a neutral button.
     @param - CloseOnClick: set to TRUE to call the activity's back handling when OK is clicked.
     @see Context, AlertDialog
     */
    public MessageDialog(final Context context, final String message,
            final String title, final String[] buttons,
            final boolean closeOnClick) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // The back key does not close this dialog; only its buttons or code calls do.
        builder.setCancelable(false);
        builder.setPositiveButton(Application.getString(TextKey.genOk),
                new ExitOnClickListener(this, closeOnClick));
        // The neutral button appears only when exactly two labels are given, and it uses the first
        // one. Any other length gives just the OK button.
        if (buttons != null && buttons.length == 2) {
            builder.setNeutralButton(buttons[0], new NoOpClickListener(this));
        }
        dialog = builder.create();
        dialog.setTitle(title);
        dialog.setIcon(R.drawable.icon);
    }

    /**
     Returns the wrapped dialog.
     @return AlertDialog: The wrapped dialog.

     @see AlertDialog

     */
    public final AlertDialog getDialog() {
        return dialog;
    }

    /**
     Shows the dialog without the open-URL handler on the neutral button.
     @param - BOOLEAN: Passed on to showDialog(boolean, boolean).
     @return Whether the dialog was shown.
     */
    public final boolean showDialog(final boolean showOutOfRange) {
        return showDialog(showOutOfRange, false);
    }

    /**
     Shows the dialog when the utilities allow it.
     @param - BOOLEAN: Looks up the content view after showing.
     @param - BOOLEAN: Makes the neutral button open the configured URL.
     @return Whether the dialog was shown.
     @see AlertDialog
     */
    public final boolean showDialog(final boolean showOutOfRange,
            final boolean addOpenUrl) {
        // AndroidUtilities decides whether the dialog may be shown, and forceClosed is passed in.
        // Nothing below runs when this returns false.
        boolean showDialog = AndroidUtilities.showDialog(dialog, forceClosed);
        if (showDialog) {
            dialog.show();
            // The neutral button exists only after show(). Its View listener replaces the
            // builder's handler, so a click opens the URL instead and no longer dismisses the
            // dialog.
            if (addOpenUrl) {
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                        .setOnClickListener(new OpenUrlClickListener(this));
            }
            if (showOutOfRange) {
                dialog.findViewById(android.R.id.content);
            }
            // Applied after show, once the decor view and its text views exist.
            if (RtlLayout.isRtl()) {
                forceRtlLayout(
                        (ViewGroup) dialog.getWindow().getDecorView()
                                .getRootView());
            }
            TypefaceManager.applyDialogTypeface(dialog);
        }
        return showDialog;
    }

    // Turns left-aligned text views right-aligned, recursively.
    private void forceRtlLayout(final ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            final View child = viewGroup.getChildAt(i);
            if (child != null) {
                if ((child instanceof TextView)) {
                    final TextView textView = (TextView) child;
                    // Mask 0x3 keeps the horizontal bits. setGravity replaces the whole value, so
                    // any vertical gravity is reset too.
                    final int gravity = textView.getGravity() & 0x3;
                    if (gravity == Gravity.LEFT) {
                        textView.setGravity(Gravity.RIGHT);
                    }
                }
                if ((child instanceof ViewGroup)) {
                    // Recurses into nested groups so that text views at any depth are handled.
                    forceRtlLayout((ViewGroup) child);
                }
            }
        }
    }
    /**
     Set the title for the alert box.
     @param - String: Title for the dialog.
     @see AlertDialog
     */
    public final void setDialogTitle(final String title) {
        dialog.setTitle(title);
    }
    /**
     Set the icon for the alert box.
     @see AlertDialog
     */
    public final void setDialogIcon() {
        dialog.setIcon(R.drawable.icon);
    }
    /**
     Sets the flag that is passed to the show check.
     */
    public final void markCancelled() {
        // This class never clears the flag, so every later showDialog call passes true.
        forceClosed = true;
    }

    public final boolean isShowing() {
        return dialog.isShowing();
    }
    /**
     Dismiss the dialog.
     @see AlertDialog
     */
    public final void dismissDialog() {
        dialog.dismiss();
    }
    /**
     Cancel the dialog.
     @see AlertDialog
     */
    public final void cancelDialog() {
        dialog.cancel();
    }

    boolean forceClosed;

    AlertDialog dialog;
}
