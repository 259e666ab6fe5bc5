package com.lormeno.twintv.ui2.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lormeno.twintv.R;

import java.util.ArrayList;

/**
 * List adapter that shows a label per item and a checkmark next to the
 * selected position.
 *
 * @see ArrayAdapter
 */
public final class ChecklistAdapter extends ArrayAdapter {

    /**
     Initialize the adapter.

     @param - Context: Context used to inflate the item views.
     @param - items: Labels shown in the list.
     @param - selectedPosition: Position that gets the checkmark.

     */

    public ChecklistAdapter(Context context, ArrayList items,
            final int selectedPosition) {
        super(context, R.layout.listview_checklist_item, items);

        this.items = items;
        this.context = context;
        this.selectedPosition = selectedPosition;
    }

    /**
     Returns the view for one list item, reusing the given view when possible.

     @param - position: Position of the item in the list.
     @param - convertView: View to reuse, or null.
     @param - parent: Parent the new view is inflated into.

     */
    @Override
    public final View getView(final int position, final View convertView,
            final ViewGroup parent) {
        // A recycled view already carries its ViewHolder in the tag. Only newly inflated views get
        // one, so any view handed in must come from this adapter's layout.
        View v = convertView;
        ViewHolder viewHolder;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.listview_checklist_item, parent,
                    false);

            viewHolder = new ViewHolder();
            viewHolder.label = (TextView) v
                    .findViewById(R.id.listview_checklist_label);
            viewHolder.checkmark = (TextView) v
                    .findViewById(R.id.listview_checklist_checkmark);

            v.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) v.getTag();

        final TextView tvLabel = viewHolder.label;
        final TextView tvCheckmark = viewHolder.checkmark;
        // Items must be CharSequence labels; any other element type fails this cast.
        tvLabel.setText((CharSequence) items.get(position));

        // Both branches set the colors and the checkmark text, because a recycled row keeps
        // whatever its previous position left on it.
        if (position == selectedPosition) {
            tvLabel.setTextColor(Color.BLACK);
            tvCheckmark.setTextColor(Color.BLACK);

            tvCheckmark.setText("✓");
        } else {
            // 0xFF999999 is an opaque grey ARGB color for rows that are not selected.
            tvLabel.setTextColor(0xFF999999);
            tvCheckmark.setTextColor(0xFF999999);

            tvCheckmark.setText("");
        }
        return v;
    }

    /**
     Return the size of items.
     */
    @Override
    public final int getCount() {
        return items.size();
    }

    /**
     Set the position that gets the checkmark.

     @param - selectedPosition: The selected position in the list.
     */
    public final void setSelectedPosition(final int selectedPosition) {
        // This does not redraw the rows. The caller must call notifyDataSetChanged afterwards, as
        // ChecklistDialog does.
        this.selectedPosition = selectedPosition;
    }

    private ArrayList items;
    private Context context;
    private int selectedPosition;

    static final class ViewHolder {
        TextView label;
        TextView checkmark;
    }
}
