package com.lormeno.twintv.ui2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.UntitledGroup;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that lists the children of a catalog. It keeps a list of the child
 * indices that are shown.
 *
 * @see EpgAdapter
 * @see BaseListAdapter
 */
public class EpgBaseAdapter extends BaseListAdapter {

    /**
     Initilize the variables for the class.

     @param - context: Context of the adapter.
     @param - itemRenderer: Creates the view for an entity.
     @param - filter: Navigation cursor the item cursors are derived from.
     @param - content: The catalog whose children are listed.
     @param - collapseGroups: Whether catalog children are filtered as groups.
     @param - itemStyle: Style passed to the item renderer.

     @see ViewFactory, Catalog

     */
    public EpgBaseAdapter(final Context context,
            final ViewFactory itemRenderer, final NavigationCursor filter,
            final Catalog content, final boolean collapseGroups,
            final CatalogLevel itemStyle) {
        this.context = context;
        this.itemRenderer = itemRenderer;
        this.filter = filter;
        this.content = content;
        this.itemStyle = itemStyle;
        this.collapseGroups = collapseGroups;
        rebuildPositions();
    }

    /**
     Rebuilds the list of child indices that are shown.

     */
    private void rebuildPositions() {
        // Holds catalog child indices in display order. A null catalog leaves it empty, so
        // getCount returns 0.
        positions = new ArrayList();
        if (content == null) {
            return;
        }
        content.loadChildren();
        int untitledGroupPosition = -1;
        // Without collapsing, plain entities and channels are listed, and any other catalog is
        // left out.
        if (!collapseGroups) {
            for (int i = 0; i < content.loadChildren().size(); i++) {
                final Entity entity = (Entity) content.loadChildren().get(i);
                if (!(entity instanceof Catalog) || entity instanceof Channel) {
                    positions.add(Integer.valueOf(i));
                }
            }
        } else {
            for (int i = 0; i < content.loadChildren().size(); i++) {
                final Entity entity = (Entity) content.loadChildren().get(i);
                // Kept: plain entities, catalogs that need no refresh, and catalogs that need one
                // but already have children. A catalog that needs a refresh and has no children is
                // dropped.
                if ((!(entity instanceof Catalog))
                        || (entity instanceof Catalog
                                && !((Catalog) entity).isNeedsRefresh())
                        || (entity instanceof Catalog
                                && ((Catalog) entity).isNeedsRefresh()
                                && ((Catalog) entity).loadChildren()
                                        .size() > 0)) {
                    // the first catalog starting with an untitled group is only shown when nothing else is
                    if (untitledGroupPosition == -1 && entity instanceof Catalog
                            && ((Catalog) entity).isNeedsRefresh()
                            && ((Catalog) entity).loadChildren().size() > 0
                            && ((Catalog) entity).loadChildren()
                                    .get(0) instanceof UntitledGroup) {
                        untitledGroupPosition = i;
                    } else {
                        positions.add(Integer.valueOf(i));
                    }
                }
            }
            // Used only as a fallback. Example: children A and B, where A needs a refresh and
            // starts with an untitled group, list only B. A alone is listed. Later such catalogs
            // are listed normally.
            if (positions.size() == 0 && untitledGroupPosition != -1) {
                positions.add(Integer.valueOf(untitledGroupPosition));
            }
        }
    }

    /**
     Returns the number of shown children.

     @return - Amount of items.

     */
    @Override
    public int getCount() {
        return positions.size();
    }

    /**
     Returns the child entity for a list position, or null when there is none.

     @param - Index of the item in the list.

     @return - entity: The child of the catalog.

     */
    @Override
    protected Entity getEntity(final int index) {
        // List positions that are out of range give null rather than throwing.
        return positionAt(index) >= 0
                && positionAt(index) < content.loadChildren().size()
                        ? (Entity) content.loadChildren()
                                .get(positionAt(index))
                        : null;
    }
    /**
     Maps a list position to the index of the child in the catalog.

     @param - Int: A list position.
     @return - Int: The child index, or -1 when out of range.

     */
    protected final int positionAt(final int index) {
        // Returns -1 for positions outside the list, and callers must handle it.
        return index >= 0 && index < positions.size()
                ? ((Integer) positions.get(index)).intValue()
                : -1;
    }
    /**
     Return the item at a list position.
     @param - Index: position number in the list.

     @return - object: The child entity at that position.
     */
    @Override
    public Object getItem(final int index) {
        return getEntity(index);
    }
    /**
     Return the view for a list position.
     @param - Int: position number in the list.
     @param - convertView: View to reuse, or null.
     @param - ViewGroup: Parent of the view.
     @return - View: View created by the item renderer.
     */
    @Override
    public View getView(final int index, final View convertView,
            final ViewGroup parent) {

        final Entity entity = getEntity(index);
        final NavigationCursor cursor = new NavigationCursor(filter, true);
        // A position that is out of range pushes -1 onto the cursor and passes a null entity to
        // the renderer.
        cursor.push(positionAt(index));
        // A channel's events go to the renderer together with their channel, as in EpgAdapter.
        final View view = itemRenderer.createView(convertView, cursor, entity instanceof Event && content instanceof Channel
                ? new ChannelEvent((Event) entity, (Channel) content, 0L) : entity, itemStyle, null);
        return view;
    }
    /**
     Return the width.
     @return - Int: Screen width minus the paddings.
     @see DisplayUtils
     */
    @Override
    public final int getAvailableWidth() {
        return DisplayUtils.getScreenWidth() - paddingStart - paddingEnd;
    }
    /**
     Rebuilds the shown positions before notifying the observers.
     */
    @Override
    public void notifyDataSetChanged() {
        // Rebuilt first, so the observers notified by super read the new count.
        rebuildPositions();
        super.notifyDataSetChanged();
    }

    protected Context context;

    protected ViewFactory itemRenderer;

    protected NavigationCursor filter;

    protected Catalog content;

    protected List positions;

    protected boolean collapseGroups;

    protected CatalogLevel itemStyle;
}
