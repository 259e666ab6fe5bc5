package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.ScheduledItem;

/**
 * Detail card of a message: subject, date and sender, and the message's buttons.
 */
public class DetailedMessageView extends DetailedItemView {

    public DetailedMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static ScheduledItem getMessage(DetailedMessageView view) {
        return (ScheduledItem) view.getItem();
    }

    static void loadMessage(DetailedMessageView view) {
        new DetailedMessageLoadTask(view).executeOnPool(new Object[0]);
    }

    static void setMessageDetails(DetailedMessageView view, String subject, String sender, String date) {
        view.titleView.setText(subject);
        view.dateView.setText(date);
        view.detailsTextView.setText(sender);
    }

    @Override
    protected final void startAsyncLoad() {
        loadMessage(this);
    }

    /**
     * Like applyDetailLayout: views whose params are null are not shown, and each view gets params
     * that anchor only on other views. Messages have no image.
     */
    public final void applyLayoutParams(ViewGroup.LayoutParams root, ViewGroup.LayoutParams date,
            ViewGroup.LayoutParams icons, ViewGroup.LayoutParams button, ViewGroup.LayoutParams action,
            ViewGroup.LayoutParams title, ViewGroup.LayoutParams info, ViewGroup.LayoutParams logo) {
        setLayoutParams(root);
        applyParams(R.id.item_info, date);
        applyParams(R.id.item_buttons, icons);
        applyParams(R.id.item_button, button);
        applyParams(R.id.item_action, action);
        applyParams(R.id.item_title, title);
        applyParams(R.id.item_date, info);
        applyParams(R.id.item_icons, logo);
        applyParams(R.id.item_logo, null);
    }
}
