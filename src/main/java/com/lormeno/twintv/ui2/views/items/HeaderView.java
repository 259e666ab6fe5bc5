/*
 * Header row for a catalog level that shows the title, optionally with the child count, together
 * with a second action view whose visibility follows the layout and the section menu. bind stores
 * the ViewFactory and the count flag after the base bind. updateAction builds a SectionMenu from
 * that factory and the cursor and hides actionView2, and dismiss then shows it again only when the
 * menu has items. While attached, the view listens for content-changed notifications, reloads the
 * catalog's children when they match, and posts a HeaderRefreshTask to the main handler.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui2.interfaces.Dismissable;
import com.lormeno.twintv.ui2.dialog.SectionMenu;

/**
 * View to show the catalog level headers/actions
 */
public class HeaderView extends ItemView implements NotificationListener, Dismissable {
	// CALLBACKS
	SectionMenu actionManager;

	// OTHER VIEWS
	// second action view, shown only when the menu has items
	private View actionView2;

	// DATA
	private boolean showCount = true;
	private ViewFactory listener;

	public HeaderView(final Context context, final AttributeSet set) {
		super(context, set);

		// Inflates into this view and then calls onFinishInflate, so actionView2 is set before
		// bind or updateAction use it.
		inflate(context, R.layout.view_header, this);
		onFinishInflate();
	}

	/**
	 * The base bind gets null and false for its last two arguments; updateAction passes the stored
	 * factory to SectionMenu, so the menu uses the value from the latest bind.
	 */
	public final void bind(final ViewFactory ui, final NavigationCursor cursor, final Entity item, final CatalogLevel type, final boolean showcount) {
		super.bind(cursor, item, type, null, false);

		listener = ui;
		showCount = showcount;
	}

	@Override
	protected void onFinishInflate() {

		actionView2 = findViewById(R.id.item_action2);
		super.onFinishInflate();

	}

	@Override
	public final void updateAction() {
		super.updateAction();

		// A new menu is built on each call with the fixed level LEVEL2SEARCHITEM, whatever type
		// was passed to bind, and this view is handed in as the Dismissable.
		actionManager = new SectionMenu(getContext(), listener, navigationCursor, CatalogLevel.LEVEL2SEARCHITEM, this);

		// A shown action becomes INVISIBLE, which keeps its space, and not GONE, so that dismiss
		// can show it again.
		if (actionView2.getVisibility() != View.GONE) {
			actionView2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final String getTitleText() {
		// A null title becomes empty so the count can be appended; "Movies" with 12 children gives
		// "Movies\n(12)", while zero children or showCount false leaves "Movies".
		String title = getItem().getTitle();
		if (title == null) {
			title = "";
		}
		final boolean tt = getItem() instanceof Catalog;
		if (tt && showCount) {

			final Catalog cat = (Catalog) getItem();
			// Show the number of children in the title
			if (cat.loadChildren() != null && cat.loadChildren().size() > 0) {
				title += "\n(" + cat.loadChildren().size() + ")";
			}

		}

		return title;

	}

	public final void applyLayout(final ViewGroup.LayoutParams titleLayout, final ViewGroup.LayoutParams subtitleLayout,
		final ViewGroup .LayoutParams a2Layout) {
		// The base class gets only the title and subtitle layouts; its other slots get null.
		super.applyLayoutParams(titleLayout, null, subtitleLayout, null ,null);

		// optional
		if (a2Layout == null) {
			// Once GONE, updateAction and dismiss leave actionView2 hidden until applyLayout
			// receives a layout again.
			actionView2.setVisibility(View.GONE);
		} else {
			actionView2.setLayoutParams(a2Layout);
			actionView2.setVisibility(View.VISIBLE);
		}

		// The base action view is always hidden here, and actionView2 stands in for it.
		actionView.setVisibility(View.GONE);

	}

	// DISMISSABLE
	@Override
	public final void dismiss() {

		if (actionView2.getVisibility() != View.GONE) {
			// actionManager is created in updateAction, so this relies on updateAction having run;
			// with menu items the action is shown and given a HeaderClickListener, and with none
			// it stays invisible.
			if (actionManager.getItemCount() > 0) {
				actionView2.setVisibility(View.VISIBLE);
				actionView2.setOnClickListener(new HeaderClickListener(this));
			} else {
				actionView2.setVisibility(View.INVISIBLE);
			}
		}

	}

    @Override
    protected void onAttachedToWindow() {
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        super.onDetachedFromWindow();
    }

    @Override
	public boolean onNotification(final Notification n) {
        if (n.getType() == NotificationType.NTF_CONTENT_CHANGED && getItem() instanceof Catalog) {
            ContentChangedNotification cn = (ContentChangedNotification) n;
            if (((Catalog) getItem()).matchesContent(cn)) {
                try {
					if (getItem() instanceof Catalog) {
						final Catalog cat = (Catalog) getItem();
						// Used to update the count in the title
						cat.reset();
						cat.loadChildren();
					}
					AndroidUtilities.getHandler().post(new HeaderRefreshTask(this));
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Always returns false, whether or not the notification matched.
        return false;
    }
    
}
