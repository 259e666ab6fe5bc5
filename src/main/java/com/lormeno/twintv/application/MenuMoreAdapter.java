/*
 * List adapter showing one window of the entries in MenuMore.items: position 0 maps to the entry
 * at offset, and getCount reports the fixed count given at construction. Each row is inflated
 * fresh with an icon from MenuDialog.createItemDrawable and the button title, and rows whose
 * screen page type is THMultiPane also get a badge with the number of unread messages.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui2.views.components.ZWBadgeView;

final class MenuMoreAdapter extends BaseListAdapter
{
          @Override
          protected final Entity getEntity(int i)
          {
                    // Rows have no backing entity, so this returns null for every index.
                    return null;
          }

          @Override
          public final View getView(int position, View view, ViewGroup viewgroup)
          {
                    // Example: offset 4 and position 2 read the entry at index 6; offset plus
                    // count must stay within the list.
                    PopupButton button = (PopupButton)MenuMore.items.get(offset + position);
                    // The recycled view argument is ignored, so every call inflates a new row.
                    View itemView = View.inflate(menu, R.layout.d_menumore_item, null);
                    ImageView imageview = (ImageView)itemView.findViewById(R.id.menu_icon);
                    TextView textview = (TextView)itemView.findViewById(R.id.menu_title);
                    RelativeLayout badgeLayout = (RelativeLayout)itemView.findViewById(R.id.menubadge);
                    if(button.getAction().getScreen().getPageType().equals("THMultiPane"))
                    {
                              // Counts unread messages by fetching them; the menubadge layout must
                              // be a ZWBadgeView for the cast below.
                              int unreadCount = IViewHandler.getInstance().getItems(new ContentReference("zw:messages?state=unread")).size();
                              ((ZWBadgeView)badgeLayout).setCount(unreadCount);
                    }
                    imageview.setImageDrawable(MenuDialog.createItemDrawable(button));
                    textview.setText(button.getTitle());
                    return itemView;
          }

          @Override
          public final int getCount()
          {
                    return count;
          }

          @Override
          public final int getSelectedIndex()
          {
                    return 0;
          }

          final int offset;
          final int count;
          final MenuMore menu;

          MenuMoreAdapter(MenuMore menu, int offset, int count)
          {
                    this.menu = menu;
                    this.offset = offset;
                    this.count = count;
          }
}
