/*
 * A popup menu that builds one button per PopupButton, plus a title and a cancel button, from the
 * dialog layout. Each button gets an ActionItemClickListener, and the cancel button gets an
 * ActionCancelClickListener; both share the NavigationCursor stored here. On large screens showAt
 * anchors a 260dp-wide window under the tapped view; on other screens it sits full width at the
 * bottom. On detach, the background callbacks of the item views are cleared.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.dialog.BasePopupDialog;

import java.util.List;

public final class ActionMenu extends BasePopupDialog {
    /**
     * Passed to each item's action when it runs, and its attributes carry the chosen audio or
     * subtitle track. It also supplies the title from its leaf node.
     */
    NavigationCursor actionHandler;
    /**
     * A raw list whose elements populateItems casts to PopupButton, so any other element type
     * fails at that cast.
     */
    List items;

    public ActionMenu(Context context, NavigationCursor actionHandler, List items) {
        super(context);
        setMenuName("ActionMenu");
        setButtonName("Plusbutton");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.items = items;
        this.actionHandler = actionHandler;
        // The content view must be set before populateItems, because populateItems finds its views
        // by id.
        setContentView(R.layout.d_action_menu);
        populateItems();
        setCanceledOnTouchOutside(true);
    }

    private void populateItems() {
        LinearLayout list = (LinearLayout) findViewById(R.id.d_action_menu_list);
        TextView title = (TextView) findViewById(R.id.d_action_menu_title);
        TextView close = (TextView) findViewById(R.id.d_action_menu_cancel);
        for (int i = 0; i < items.size(); i++) {
            PopupButton item = (PopupButton) items.get(i);
            // Each item view gets its own drawable from getDrawable, which onDetachedFromWindow
            // later detaches.
            Drawable itemBack = getContext().getResources().getDrawable(R.drawable.btn_popover_bg_sel);
            ZWTextView itemView = new ZWTextView(getContext());
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            RtlLayout.setMirroredMargins(layoutparams, DisplayUtils.scaleByDensity(2), DisplayUtils.scaleByDensity(2), DisplayUtils.scaleByDensity(2), DisplayUtils.scaleByDensity(2));
            itemView.setLayoutParams(layoutparams);
            itemView.setGravity(Gravity.CENTER);
            // Selected entries show a trailing check mark, for example "English ✓".
            itemView.setText(item.getTitle() + (item.isSelected() ? " \u2713" : ""));
            itemView.setTextAppearance(getContext(), R.style.btn_popover);
            itemView.setBackgroundDrawable(itemBack);
            itemView.setOnClickListener(new ActionItemClickListener(this, item));
            // Only the first item view is marked selected, which gives the list a starting
            // highlight.
            if (i == 0) {
                itemView.setSelected(true);
            }
            list.addView(itemView);
        }
        // Title and cancel text are set only when the layout has both views; otherwise the cancel
        // button has no listener.
        if (title != null && close != null) {
            title.setText(actionHandler.getLeafNode().getTitle());
            close.setText(Application.getString(TextKey.genCancel));
            close.setOnClickListener(new ActionCancelClickListener(this));
        }
    }

    public final void showAt(View v) {
        // On large screens the window is moved under the anchor view and centred on it.
        if (DisplayUtils.isLargeScreen()) {
            Rect r = new Rect();
            v.getGlobalVisibleRect(r);

            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // Gravity is top plus the start side, so lp.x is measured from the start edge of the
            // screen, and in right-to-left layouts that edge is the right one.
            lp.gravity = Gravity.TOP | RtlLayout.getStartGravity();
            if (RtlLayout.isRtl()) {
                lp.x = DisplayUtils.getScreenWidth() - (r.left + DisplayUtils.scaleByDensity(260) / 2 - r.width() / 2);
            } else {
                // For example, at density 1 with v spanning 100 to 200: 100 + 50 - 130 = 20.
                lp.x = r.left + r.width() / 2 - DisplayUtils.scaleByDensity(260) / 2;
            }
            lp.y = r.bottom;
            this.getWindow().setAttributes(lp);
            // The width here must match the 260dp used in the x calculations above, or the window
            // would not be centred on the anchor.
            this.getWindow().setLayout(DisplayUtils.scaleByDensity(260), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            this.getWindow().setGravity(Gravity.BOTTOM);
        }
        show();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Every child of the list was given a background in populateItems, so d is expected to be
        // non-null here. Clearing the callbacks unhooks the drawables from the item views.
        LinearLayout list = (LinearLayout) findViewById(R.id.d_action_menu_list);
        for (int i = 0; i < list.getChildCount(); ++i) {
            Drawable d = list.getChildAt(i).getBackground();
            d.setCallback(null);
        }
        super.onDetachedFromWindow();
    }
}
