/*
 * Backs an editable list of catalogs by reading and reordering the children of serviceList in
 * place. In the create modes, checking a row moves it to the end of a front block of checked rows
 * and adds it to selections, and unchecking moves it back among the unchecked rows by title. In
 * edit mode, moves and deletes also go to the first service list handler. Row clicks come back to
 * onClick, and the delete dialog's listeners call removeListener. setServiceList or setSelections
 * puts the chosen entities at the front so rows and selections line up.
 */
package com.galsaren.dragndrop;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.contract.ServiceListManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui2.dialog.MessageDialog;
import com.lormeno.twintv.ui2.dialog.ServiceListPopup;
import com.lormeno.twintv.ui2.views.items.ListViewItemEditable;
import com.lormeno.twintv.ui2.views.items.ItemMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DragNDropAdapter extends BaseListAdapter implements View.OnClickListener, OnItemMoveListener, OnItemRemoveListener {

    private LayoutInflater inflater;
    private Drawable defaultBackground;

    /**
     * Each array holds one id, set in the constructor; getView reads only index 0.
     */
    private int[] titleIds;
    private int[] layoutIds;

    private View.OnClickListener clickListener;

    /**
     * Starts as normal; setMode replaces it and clears selections when the value changes.
     */
    private ItemMode mode = ItemMode.normal;
    /**
     * -1 means no row is drawn pressed; the list view sets it when a drag starts and resets it to
     * -1 when the drag stops.
     */
    private int highlightPosition = -1;

    /**
     * The catalog given to setServiceList; in create_edit mode its children are replaced by
     * selections after each check, uncheck or move.
     */
    private Catalog editedList;
    /**
     * Package-visible so ConfirmDeleteListener can look up a row's index and the delete listeners
     * can reach the adapter.
     */
    Catalog serviceList;
    /**
     * Checked entities, in the same order as the front block of serviceList after each check or
     * move.
     */
    private List selections;
    /**
     * Called by ConfirmDeleteListener with the index of the row to delete; the list view's
     * setAdapter sets it.
     */
    OnItemRemoveListener removeListener;

    private Context context;

    /**
     * Only the inflater, the layout and title ids, the list, the outside click listener and the
     * context are set here, so mode starts as normal with an empty selection.
     */
    public DragNDropAdapter(Context context, Catalog list, View.OnClickListener listener) {
        int[] layouts = new int[] { R.layout.listview_item_editable };
        int[] titles = new int[] { R.id.listview_item_editable_title };

        inflater = LayoutInflater.from(context);
        this.titleIds = titles;
        this.layoutIds = layouts;

        serviceList = list;
        selections = new ArrayList();
        this.clickListener = listener;
        this.context = context;
    }

    /**
     * Each call reads loadChildren, so the count follows the live list after any move or removal.
     */
    @Override
    public final int getCount() {
        return serviceList.loadChildren().size();
    }

    @Override
    public final Object getItem(int position) {
        return (Entity) serviceList.loadChildren().get(position);
    }

    /**
     * The position also serves as the id, so a row's id changes whenever rows are moved.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView. It then wires the click
     * handlers, tags the row with its entity, and sets the row's mode, check, enabled, ellipsis
     * and pressed state from mode, selections and highlightPosition.
     */
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(layoutIds[0], null);
        if (defaultBackground == null) {
            defaultBackground = convertView.getBackground();
        }

        ItemViewHolder holder = new ItemViewHolder();
        holder.titleView = (TextView) convertView.findViewById(titleIds[0]);

        convertView.setTag(R.id.listview_item_editable_title, holder);
        convertView.findViewById(R.id.listview_item_editable_remove).setOnClickListener(this);
        ((TextView) convertView.findViewById(R.id.listview_item_editable_delete)).setText(Application.getString(TextKey.genDelete));
        ((TextView) convertView.findViewById(R.id.listview_item_editable_delete)).setOnClickListener(this);
        convertView.findViewById(R.id.listview_item_editable_checkbox).setOnClickListener(this);

        // In the create modes a title tap goes to onClick, which clicks the row's checkbox; in
        // other modes the caller's listener gets it.
        if (mode == ItemMode.create_edit || mode == ItemMode.create_new) {
            convertView.findViewById(R.id.listview_item_editable_title).setOnClickListener(this);
        } else {
            convertView.findViewById(R.id.listview_item_editable_title).setOnClickListener(this.clickListener);
        }
        convertView.findViewById(R.id.listview_item_editable_arrow).setOnClickListener(this.clickListener);

        // This tag is how onClick, both delete listeners and the drag code find the entity behind
        // a row.
        convertView.setTag(R.id.listview_item_editable_checkbox, serviceList.loadChildren().get(position));

        // A row counts as editable when it is a Channel, or a catalog with an id whose uri has a
        // type parameter of subscriber. The Catalog cast is reached only when the id is not null.
        boolean subscriberListIsEditable = (((Entity) serviceList.loadChildren().get(position)).getId() != null && "subscriber"
                .equals(((Catalog) serviceList.loadChildren().get(position)).getUri().getParameters().get("type")));

        ( (ListViewItemEditable) convertView).setMode(mode,
                subscriberListIsEditable || serviceList.loadChildren().get(position) instanceof Channel);

        ( (ListViewItemEditable) convertView).setChecked2(selections.contains(serviceList.loadChildren().get(position)));

        // In the create modes unchecked rows are disabled, so only the checked front block stays
        // enabled.
        if ((mode == ItemMode.create_edit || mode == ItemMode.create_new) && !((ListViewItemEditable) convertView).isChecked2()) {
            ( (ListViewItemEditable) convertView).setEnabled(false);
        } else {
            ( (ListViewItemEditable) convertView).setEnabled(true);
        }

        // Normal and edit modes cut long titles at the end; the other modes cut them in the
        // middle.
        if (mode == ItemMode.normal || mode == ItemMode.edit) {
            ((TextView) convertView.findViewById(R.id.listview_item_editable_title)).setEllipsize(TextUtils.TruncateAt.END);
        } else {
            ((TextView) convertView.findViewById(R.id.listview_item_editable_title)).setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }

        holder.titleView.setText( ( (Entity) serviceList.loadChildren().get(position)).getTitle());

        // Draws the row pressed only while highlightPosition, set by the list view during a drag,
        // equals this position.
        ServiceListPopup.setViewPressed(convertView, highlightPosition == position);

        return convertView;
    }

    @Override
    protected final Entity getEntity(int position) {
        return (Entity) serviceList.loadChildren().get(position);
    }

    /**
     * Adapter positions equal indexes in serviceList's children.
     */
    @Override
    public final int getIndexOffset() {
        return 0;
    }

    public final void setRemoveListener(OnItemRemoveListener listener) {
        this.removeListener = listener;

    }

    /**
     * Removes the child at position and refreshes the list. In edit mode it also deletes the
     * catalog through the first service list handler. If that catalog was the active list, it
     * makes the first item returned for the operator catalog reference the active list instead.
     */
    @Override
    public final void onItemRemove(int position) {
        // A position of -1, as indexOf gives for an entity no longer listed, is ignored.
        if (position >= 0  && position <= serviceList.loadChildren().size()) {
            
            Catalog removed = (Catalog) serviceList.loadChildren().get(position);
            serviceList.loadChildren().remove(position);
            
            notifyDataSetChanged();
            
            if (mode == ItemMode.edit) {

                ServiceListManager handler = HandlerRegistry.getInstance().getServiceListHandlers()[0];
                
                handler.deleteServiceList(removed);
                int persistentStoreCount = HandlerRegistry.getInstance().getPersistentStorageHandlers().length;
                for (int i=0; i<persistentStoreCount; i++){
                    // The removed catalog's unique id is compared with the handler's active list
                    // once per persistent storage handler.
                    if(removed.getUniqueId().equals(handler.getActiveServiceList())){
                                                
                        ContentReference ref = new ContentReference("zw:channelcatalogs?type=operator");
                        
                        Catalog subscriberListToSwitchTo = (Catalog) HandlerRegistry.getInstance().getContentInterfaces(ref)[0]
                                .getItems(ref).get(0);
                        handler.setActiveServiceList(subscriberListToSwitchTo);
                    }
                }
            }
        }
    }

    /**
     * Moves a child by removing it and then inserting it, so dropPosition indexes the shortened
     * list. Moving 1 to 3 in [A,B,C,D,E] gives [A,C,D,B,E].
     */
    @Override
    public final void onItemMove(int initialPosition, int dropPosition) {
        if (initialPosition != dropPosition) {

            Catalog moved = (Catalog) serviceList.loadChildren().get(initialPosition);

            if (initialPosition > dropPosition) {
                if (dropPosition > 0) {
                    serviceList.loadChildren().get(dropPosition - 1);
                } else {
                    serviceList.loadChildren().get(0);
                }
            } else {
                serviceList.loadChildren().get(dropPosition);
            }

            serviceList.loadChildren().remove(initialPosition);
            serviceList.loadChildren().add(dropPosition, moved);
            // Selections are reordered only in the create modes, where the selected items form
            // the front block, and only when the dragged item lies in it. With 3 selected, a move
            // from 1 to 2 is applied to both lists alike.
            if ((mode == ItemMode.create_edit || mode == ItemMode.create_new) && initialPosition < selections.size()) {
                selections.remove(initialPosition);
                selections.add(dropPosition, moved);
            }

            // create_edit copies selections into the edited list, while edit sends the new order
            // of subscriber catalogs to the first service list handler.
            if (mode == ItemMode.create_edit) {
                editedList.setChildren(selections);
            } else if (mode == ItemMode.edit) {
                Catalog subscriberOrder = new Catalog(serviceList);

                // Keeps only items with an id whose uri type parameter is subscriber, which is the
                // same test getView uses for subscriber lists.
                Iterator iter = subscriberOrder.loadChildren().iterator();

                while (iter.hasNext()) {
                    Entity item = (Entity) iter.next();

                    if (item.getId() != null) {
                        if ("subscriber".equals(( (Catalog) item).getUri().getParameters().get("type"))) {
                            // Do nothing, let it in the list
                        } else {
                            iter.remove();

                        }
                    } else {
                        iter.remove();
                    }
                }

                ServiceListManager handler = HandlerRegistry.getInstance().getServiceListHandlers()[0];
                handler.updateServiceListsOrder(subscriberOrder);
            }
        }
    }

    /**
     * Changing the mode drops all selections; setting the same mode keeps them. A fresh list is
     * taken, as after setServiceList the selections are the edited list's own children.
     */
    public final void setMode(ItemMode m) {
        if (this.mode != m) {
            selections = new ArrayList();
        }
        this.mode = m;
        // Every row is rebuilt on the redraw, so each one picks up the new mode's listeners,
        // enabled state and ellipsis.
        notifyDataSetChanged();
    }

    /**
     * Dispatches on the clicked view's id; rows built by getView send title (in the create modes),
     * remove, checkbox and delete clicks here.
     */
    @Override
    public final void onClick(View source) {
        
        switch (source.getId()) {
        case R.id.listview_item_editable_title:
            // Forwards a title tap to the sibling checkbox, which toggles it and then runs the
            // checkbox case below.
            CheckBox cb = (CheckBox) ((ViewGroup) source.getParent()).findViewById(R.id.listview_item_editable_checkbox);
            cb.performClick();
            break;
        case R.id.listview_item_editable_remove:
            
            Entity tag = (Entity) ((View) source.getParent().getParent()).getTag(R.id.listview_item_editable_checkbox);

            // The remove view is read as a checkbox; its checked state adds or drops the row's
            // entity in selections without moving any rows.
            if ( ((CheckBox) source).isChecked()) {
                selections.add(tag);
            } else {
                selections.remove(tag);
            }
            break;

        case R.id.listview_item_editable_checkbox:

            Entity entity = (Entity) ((View) source.getParent().getParent()).getTag(R.id.listview_item_editable_checkbox);
            
            // Checking moves the row to index selections.size(), the end of the front block,
            // before adding it to selections. With 2 selected, a row at 5 moves to 2 and becomes
            // the third selection.
            if ( ((CheckBox) source).isChecked()) {
                int fromIndex = serviceList.loadChildren().indexOf(entity);
                int toIndex = selections.size();
                
                Catalog moved = (Catalog) serviceList.loadChildren().get(fromIndex);
                serviceList.loadChildren().remove(fromIndex);
                serviceList.loadChildren().add(toIndex, moved);
                selections.add(moved);
                notifyDataSetChanged();
                if (mode == ItemMode.create_edit) editedList.setChildren(selections);
            } else {
                // Unchecking computes the target with findInsertIndex while the row is still in
                // the front block, then moves the row and drops it from selections.
                int fromIndex = serviceList.loadChildren().indexOf(entity);
                int toIndex = findInsertIndex(entity);
                
                Catalog moved = (Catalog) serviceList.loadChildren().get(fromIndex);
                serviceList.loadChildren().remove(fromIndex);
                serviceList.loadChildren().add(toIndex, moved);
                selections.remove(moved);
                
                notifyDataSetChanged();
                if (mode == ItemMode.create_edit) {
                    editedList.setChildren(selections);
                }
            }
            break;

        // Opens a yes/no dialog whose listeners keep this adapter and the clicked view, so they
        // can find the row when a button is pressed.
        case R.id.listview_item_editable_delete:
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setMessage(Application.getString(TextKey.popupServicelistDeleteDesc))
                    .setPositiveButton(Application.getString(TextKey.genYes), new ConfirmDeleteListener(this, source))
                    .setNegativeButton(Application.getString(TextKey.genNo), new CancelDeleteListener(this, source))
                    .setTitle(Application.getString(TextKey.popupServicelistDeleteTitle));

            builder.create();
            new MessageDialog(builder.create()).showDialog(false);
            break;
        default:
            break;
        }
    }

    /**
     * Scans only the unselected rows, from index selections.size() on, for the first title that
     * compares greater than or equal to the entity's. It returns that index minus 1 because
     * removing the entity from the front block shifts every later row down by one. For [X,A,C,E]
     * with X selected and titled D, it finds E at 3 and returns 2, and after the move the list is
     * [A,C,X,E]. If no title is greater or equal, it returns size - 1, which is the end of the
     * list once the entity is removed.
     */
    private int findInsertIndex(Entity entity) {
        for (int i = selections.size(); i < serviceList.loadChildren().size(); i++) {
            if ((( (Entity) serviceList.loadChildren().get(i)).getTitle()).compareTo(entity.getTitle()) >= 0) {
                return i - 1;
            }
        }
        return serviceList.loadChildren().size() - 1;
    }

    /**
     * The current selections list must be Serializable for the cast to succeed, as the ArrayList
     * made by the constructor and setMode is.
     */
    public final Bundle saveState(Bundle b) {
        //Save list of catalog references contained in selections list
        b.putSerializable("DNDADAPTER_SELECTIONS", (Serializable) selections);

        return b;
    }

    /**
     * The restored list goes through setSelections, which also moves those entities back to the
     * front of serviceList.
     */
    public final void restoreState(Bundle b) {
        //Restore list of catalog references contained in selections list
        this.setSelections((ArrayList) b.getSerializable("DNDADAPTER_SELECTIONS"));
    }

    /**
     * Uses the edited catalog's children as selections and moves each one to the front in their
     * order. For list [A,B,C] and children [C,A], C moves to 0 and then A to 1, giving [C,A,B].
     * Each child must already be in serviceList, because indexOf gives -1 for a missing one and
     * remove rejects that.
     */
    public final void setServiceList(Catalog channelList) {

        this.editedList = channelList;
        this.selections = channelList.loadChildren();
        for (int selectionPosition = 0; selectionPosition < selections.size(); selectionPosition++) {
            int origPosition = serviceList.loadChildren().indexOf(selections.get(selectionPosition));
            Catalog selected = (Catalog) serviceList.loadChildren().remove(origPosition);
            serviceList.loadChildren().add(selectionPosition, selected);
            notifyDataSetChanged();
        }
        notifyDataSetChanged();
    }

    public final Catalog getServiceList() {
        return editedList;
    }

    public final List getSelections() {
        return selections;
    }

    /**
     * Removes each selected entity from serviceList and then reinserts the whole selection at
     * index 0, so the front block follows the selection's order. An entity not yet listed is
     * simply added.
     */
    public final void setSelections(List selections) {
        this.selections = selections;
        Iterator iter = this.selections.iterator();

        while (iter.hasNext()) {
            Entity entity = (Entity) iter.next();
            serviceList.loadChildren().remove(entity);
        }

        serviceList.loadChildren().addAll(0, this.selections);
        this.notifyDataSetChanged();
    }

    /**
     * Takes effect at the next redraw, when getView compares it with each row's position.
     */
    public final void setHighlightPosition(int position) {
        this.highlightPosition = position;
    }

    /**
     * Returns -1 when the entity is not in the list.
     */
    public final int findPosition(Entity item) {
        return serviceList.loadChildren().indexOf(item);
    }
}
