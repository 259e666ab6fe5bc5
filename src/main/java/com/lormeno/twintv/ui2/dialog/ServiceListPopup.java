/*
 * Drives a popup for browsing, choosing, reordering, creating and editing channel service lists,
 * shown in one of four ItemMode states. The constructor builds serviceLists, a catalog of the
 * operator and subscriber list catalogs, plus channelList, a copy of every channel from the first
 * "zw:channels" provider. Button and row clicks move the popup between modes through setState,
 * which swaps the DragNDropListView adapter and button labels. Create, update, delete and select
 * all end in applyServiceListAction, which logs analytics, updates serviceLists and tells
 * registered ChannelSelectListeners which list became current. Static fields keep the popup
 * position, a pending reopen flag and pressed-view backgrounds across instances.
 */
package com.lormeno.twintv.ui2.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaren.dragndrop.DragNDropAdapter;
import com.galsaren.dragndrop.DragListener;
import com.galsaren.dragndrop.DragNDropListView;
import com.galsaren.dragndrop.OnItemMoveListener;
import com.galsaren.dragndrop.OnItemRemoveListener;
import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.contract.AnalyticsLogger;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.contract.ServiceListManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWEditText;
import com.lormeno.twintv.ui2.views.items.ItemMode;
import com.lormeno.twintv.ui2.views.items.ListViewItemEditable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class ServiceListPopup extends BasePopupDialog
	implements View.OnClickListener
{

    public ServiceListPopup(Context activityContext)
    {
        // Large screens get a floating dialog theme and other screens a full-window theme, which
        // matches show() anchoring the popup only on large screens.
        super(activityContext, DisplayUtils.isLargeScreen() ? android.R.style.Theme_Dialog : android.R.style.Theme);
        state = ItemMode.normal;
        previousState = ItemMode.normal;
        // The three drag handlers are handed to the list view in onCreate, so they must exist
        // before it runs.
        dragListener = new ReorderListener(this);
        dropListener = new DragRemoveListener(this);
        removeListener = new DragCallbacks(this);
        setMenuName("Servicelistmenu");
        setButtonName("Servicelistbutton");
        // FEATURE_NO_TITLE has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_servicelist_popup);
        setCanceledOnTouchOutside(true);
        if(serviceLists == null)
        {
            // Each child catalog is expanded so its own lists appear as rows, and the type query
            // parameter is what later code reads to tell operator lists from subscriber lists.
            Catalog operatorLists = new Catalog(new ContentReference("zw:channelcatalogs?type=operator"));
            operatorLists.setExpanded(true);
            Catalog subscriberLists = new Catalog(new ContentReference("zw:channelcatalogs?type=subscriber"));
            subscriberLists.setExpanded(true);
            List catalogs = new ArrayList(2);
            catalogs.add(operatorLists);
            catalogs.add(subscriberLists);
            serviceLists = new Catalog(catalogs);
        } else
        {
            serviceLists.reset();
        }
        ContentReference contentreference = new ContentReference("zw:channels");
        // Only the first registered content provider for the channel URI is asked, and its items
        // are copied into a new list so sorting channelList in setState leaves the provider's list
        // as it was.
        ArrayList channels = new ArrayList(HandlerRegistry.getInstance().getContentInterfaces(contentreference)[0].getItems(contentreference));
        channelList = new Catalog(channels);
        context = activityContext;
        // A reopen requested through the static flag makes the next show() recompute the anchor
        // position; the flag is then cleared so only this one instance consumes it.
        if(reopenPending)
        {
            positionPending = true;
        }
        reopenPending = false;
        // The active id is cached here so later actions can detect when the active list has
        // changed.
        activeServiceListId = HandlerRegistry.getInstance().getServiceListHandlers()[0].getActiveServiceList();
        if(selectorBackground == null)
        {
            selectorBackground = getContext().getResources().getDrawable(android.R.drawable.list_selector_background);
        }
        // The service list entry is hidden when there is a single operator list and no subscriber list
        boolean singleOperatorList = false;
        boolean noSubscriberList = true;
        // singleOperatorList becomes true if any operator catalog holds exactly one list, and
        // noSubscriberList becomes false as soon as any subscriber catalog is seen.
        if(serviceLists.getExpandedChildren() != null)
        {
            for(Entity entity : (List<Entity>)serviceLists.getExpandedChildren())
            {
                if("operator".equals(((Catalog)entity).getUri().getParameters().get("type")))
                {
                    if(((Catalog)entity).loadChildren().size() == 1)
                    {
                        singleOperatorList = true;
                    }
                } else
                if("subscriber".equals(((Catalog)entity).getUri().getParameters().get("type")))
                {
                    noSubscriberList = false;
                }
            }
        }
        // The context must be an Activity that contains page_servicelist.
        if(singleOperatorList && noSubscriberList)
        {
            ((View)((Activity)activityContext).findViewById(R.id.page_servicelist).getParent()).setVisibility(View.GONE);
        } else
        {
            ((View)((Activity)activityContext).findViewById(R.id.page_servicelist).getParent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Action codes match applyServiceListAction: 1 appends, 2 replaces the entry equal to the
     * catalog in place, 3 removes it, and any other code, including 4 for select, leaves
     * serviceLists unchanged.
     */
    private void updateServiceLists(Catalog catalog, int action)
    {
        switch(action)
        {
        case 1: // '\001'
            serviceLists.loadChildren().add(catalog);
            break;

        case 2: // '\002'
            serviceLists.loadChildren().set(serviceLists.loadChildren().indexOf(catalog), catalog);
            break;

        case 3: // '\003'
            serviceLists.loadChildren().remove(catalog);
            break;

        default:
            return;
        }
    }

    /**
     * Despite its name, this only sets the visibility of the top-right button: in normal and edit
     * modes it is shown only if some list with a non-null id has type "subscriber", and in the two
     * create modes it is always shown.
     */
    void logClose(boolean resetState)
    {
        if(state == ItemMode.normal || state == ItemMode.edit)
        {
            Iterator iterator = serviceLists.loadChildren().iterator();
            boolean hasSubscriberList = false;
            while(iterator.hasNext())
            {
                Entity entity = (Entity)iterator.next();
                if(entity.getId() != null && ((Catalog)entity).getUri().getParameters() != null && "subscriber".equals(((Catalog)entity).getUri().getParameters().get("type")))
                {
                    hasSubscriberList = true;
                    break;
                }
            }
            if(!hasSubscriberList)
            {
                findViewById(R.id.d_servicelist_button_topright).setVisibility(View.INVISIBLE);
                // With resetState set and no subscriber list, the popup also drops back to normal
                // mode, since there is nothing left to edit.
                if(resetState)
                {
                    setState(ItemMode.normal);
                }
                return;
            }
            findViewById(R.id.d_servicelist_button_topright).setVisibility(View.VISIBLE);
            return;
        }
        findViewById(R.id.d_servicelist_button_topright).setVisibility(View.VISIBLE);
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        // The keyboard pans the window instead of resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ((TextView)findViewById(R.id.d_servicelist_button_topright)).setOnClickListener(this);
        ((TextView)findViewById(R.id.d_servicelist_button_bottom)).setOnClickListener(this);
        // The move, remove and press handlers are attached here, once the view from setContentView
        // exists.
        listView = (DragNDropListView)findViewById(R.id.d_servicelist_list);
        if(listView instanceof DragNDropListView)
        {
            listView.setMoveListener(dragListener);
            listView.setRemoveListener(dropListener);
            listView.setPressListener(removeListener);
        }
        RelativeLayout relativelayout = (RelativeLayout)findViewById(R.id.d_servicelist_container);
        ListView listview = listView;
        // Large screens rely on the popover background, while smaller screens pad the container by
        // 8 density-scaled units and give the list 4-unit side margins, mirrored for right-to-left
        // layouts.
        if(DisplayUtils.isLargeScreen())
        {
            getWindow().setBackgroundDrawableResource(R.drawable.background_popover);
        } else
        {
            RtlLayout.setMirroredPadding(relativelayout, DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(8));
            RtlLayout.setMirroredMargins((ViewGroup.MarginLayoutParams)listview.getLayoutParams(), DisplayUtils.scaleByDensity(4), 0, DisplayUtils.scaleByDensity(4), 0);
        }
        // setState needs listView, so it is called only after the lookup above, and it runs before
        // the base onCreate so the adapter for the current mode is in place first.
        setState(state);
        super.onCreate(bundle);
    }

    @Override
    public final void show()
    {
        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        if(DisplayUtils.isLargeScreen())
        {
            // With TOP and start gravity, x and y count from the top-start corner of the screen.
            layoutparams.gravity = Gravity.TOP | RtlLayout.getStartGravity();
            if(state != ItemMode.create_new)
            {
                // The anchor is measured only when a reopen is pending; otherwise the static
                // popupX and popupY from an earlier show are reused.
                if(positionPending)
                {
                    Rect rect = new Rect();
                    ((Activity)context).findViewById(R.id.page_servicelist).getLocalVisibleRect(rect);
                    int location[] = new int[2];
                    ((Activity)context).findViewById(R.id.page_servicelist).getLocationOnScreen(location);
                    if(positionPending)
                    {
                        // x is the right edge of the visible part of the service-list page view,
                        // and y sits 10 density-scaled units above its top, so the popup opens
                        // beside that entry.
                        popupX = location[0] + rect.width();
                        popupY = location[1] - DisplayUtils.scaleByDensity(10);
                    } else
                    {
                        popupX = location[0];
                        popupY = ((Activity)context).findViewById(R.id.page_titlebar).getHeight();
                    }
                }
                layoutparams.y = popupY;
                layoutparams.x = popupX;
                // FLAG_DIM_BEHIND is cleared for the anchored popup and set for the centred
                // create-new one.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else
            {
                // The create-new popup is centred: for a screen 800 high and a startover_height of
                // 300, y is 400 - 150 = 250, and x is worked out the same way from the width.
                layoutparams.y = DisplayUtils.getScreenHeight() / 2 - (int)getContext().getResources().getDimension(R.dimen.startover_height) / 2;
                layoutparams.x = DisplayUtils.getScreenWidth() / 2 - (int)getContext().getResources().getDimension(R.dimen.startover_width) / 2;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        if(!DisplayUtils.isLargeScreen())
        {
            // On smaller screens the popup spans the full width and is as tall as its content.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        super.show();
    }

    /**
     * Both parameters are static, so only one view's background can be saved at a time, and each
     * press must be followed by a release of the same view.
     */
    public static void setViewPressed(View view, boolean pressed)
    {
        if(pressed)
        {
            view.setVisibility(View.INVISIBLE);
            // The view's own background is saved first so the release branch can put it back.
            savedBackground = view.getBackground();
            int padding[] = {
                view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()
            };
            view.setPressed(true);
            view.setBackgroundDrawable(selectorBackground);
            // Setting a new background drawable can replace the view's padding with the
            // drawable's, so the four values read before the swap are written back.
            RtlLayout.setMirroredPadding(view, padding[0], padding[1], padding[2], padding[3]);
            return;
        } else
        {
            view.setVisibility(View.VISIBLE);
            view.setBackgroundDrawable(savedBackground);
            return;
        }
    }

    @Override
    public final void onClick(View view)
    {
        switch(view.getId())
        {
        case R.id.d_servicelist_button_topright:
            // The top-right button acts as Edit/Done in the list modes and as Done (save) in the
            // two create modes.
            switch(state)
            {
            case edit: // '\002'
                setState(ItemMode.normal);
                ((TextView)findViewById(R.id.d_servicelist_button_topright)).setText(Application.getString(TextKey.genEdit));
                break;

            case normal: // '\0'
                setState(ItemMode.edit);
                ((TextView)findViewById(R.id.d_servicelist_button_topright)).setText(Application.getString(TextKey.genDone));
                break;

            case create_edit: // '\004'
            {
                // The adapter's list is the edited copy made when the row's arrow was tapped.
                Catalog catalog = ((DragNDropAdapter)listView.getAdapter()).getServiceList();
                catalog.getTitle();
                // An empty list is refused with an alert, and the popup stays in create_edit.
                if(validateChannels(catalog.loadChildren()))
                {
                    setState(ItemMode.edit);
                    ContentReference contentreference = new ContentReference((new StringBuilder("zw:channelcatalogs/")).append(catalog.getUniqueId()).toString());
                    ContentProvider providers[] = HandlerRegistry.getInstance().getContentInterfaces(contentreference);
                    Catalog storedList = null;
                    // The stored list is read before updateServiceList saves the edit, so it still
                    // holds the old channels that applyServiceListAction compares against; the
                    // first provider returning any item wins.
                    for(ContentProvider provider : providers)
                    {
                        List items = provider.getItems(contentreference);
                        if(items.size() > 0)
                        {
                            storedList = (Catalog)items.get(0);
                            break;
                        }
                    }

                    HandlerRegistry.getInstance().getServiceListHandlers()[0].updateServiceList(catalog);
                    ((TextView)findViewById(R.id.d_servicelist_button_topright)).setText(Application.getString(TextKey.genDone));
                    applyServiceListAction(catalog, storedList, 2);
                }
                break;
            }

            case create_new: // '\005'
            {
                // The checked channels become the new list's contents, in the adapter's selection
                // order, under the title currently shown in the header.
                List channels = new ArrayList(((DragNDropAdapter)listView.getAdapter()).getSelections().size());
                getTitleText();
                if(validateChannels(((DragNDropAdapter)listView.getAdapter()).getSelections()))
                {
                    for(Entity entity : (List<Entity>)((DragNDropAdapter)listView.getAdapter()).getSelections())
                    {
                        channels.add((Channel)entity);
                    }
                    Catalog created = HandlerRegistry.getInstance().getServiceListHandlers()[0].createServiceList(getTitleText(), channels);
                    setLastAction(new Trigger(TriggerType.ui, "Donebutton"));
                    // dismiss already resets the mode to normal; the active list is set
                    // afterwards, and applyServiceListAction with code 1 reads it back as the
                    // active id.
                    dismiss();
                    setState(ItemMode.normal);
                    HandlerRegistry.getInstance().getServiceListHandlers()[0].setActiveServiceList(created);
                    applyServiceListAction(created, null, 1);
                    logClose(false);
                }
                break;
            }

            default:
                break;
            }
            break;

        case R.id.d_servicelist_button_bottom:
        {
            // The name editor is a single-line field with 10-unit side margins inside a relative
            // layout, used as the body of an alert dialog.
            EditText edittext = new ZWEditText(getContext());
            RelativeLayout relativelayout = new RelativeLayout(getContext());
            relativelayout.addView(edittext);
            RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            RtlLayout.setMirroredMargins(layoutparams, DisplayUtils.scaleByDensity(10), 0, DisplayUtils.scaleByDensity(10), 0);
            edittext.setLayoutParams(layoutparams);
            edittext.setSingleLine(true);
            // The two list modes open the field empty to name a new list, while the create modes
            // prefill it with the current header title so the name can be changed.
            switch(state)
            {
            default:
                break;

            case edit: // '\002'
            case normal: // '\0'
                setLastAction(new Trigger(TriggerType.ui, "Createnewservicelistbutton"));
                break;

            case create_edit: // '\004'
                setLastAction(new Trigger(TriggerType.ui, "Changeservicelistnamebutton"));
                edittext.setText(getTitleText());
                break;

            case create_new: // '\005'
                setLastAction(new Trigger(TriggerType.ui, "Changeservicelistnamebutton"));
                edittext.setText(getTitleText());
                break;
            }
            // Putting the cursor at the end lets the user append to a prefilled name.
            edittext.setSelection(edittext.getText().length());
            // The positive button gets no listener here; typing, showing, keys and focus are
            // handled by the separate listener classes wired just below.
            MessageDialog messagedialog = new MessageDialog((new AlertDialog.Builder(getContext())).setTitle(Application.getString(TextKey.servicelistNameOf)).setView(relativelayout).setPositiveButton(Application.getString(TextKey.genContinue), null).setNegativeButton(Application.getString(TextKey.genCancel), new CancelListener(this)).create());
            edittext.addTextChangedListener(new DialogTextWatcher(this, messagedialog));
            messagedialog.dialog.setOnShowListener(new DialogShowListener(this, messagedialog, edittext));
            messagedialog.dialog.setOnKeyListener(new DialogKeyListener(this));
            edittext.setOnFocusChangeListener(new DialogFocusListener(this, messagedialog));
            messagedialog.showDialog(false);
            // Mode, list and selections are captured because dismiss sets the mode to normal and
            // rebuilds the adapter; they are then reapplied so the popup keeps its content behind
            // the name dialog.
            ItemMode currentState = state;
            Catalog currentList = getCurrentServiceList();
            List selections = ((DragNDropAdapter)listView.getAdapter()).getSelections();
            dismiss();
            setState(currentState);
            // Only in the two create modes is a list returned, so in the list modes this step is
            // skipped.
            if(currentList != null)
            {
                listView.setServiceList(currentList);
            }
            if(selections != null)
            {
                ((DragNDropAdapter)listView.getAdapter()).setSelections(selections);
            }
            break;
        }

        case R.id.listview_item_editable_arrow:
        {
            // The arrow is three levels below its row view, which carries the row's Catalog as a
            // tag keyed by the checkbox id.
            Catalog tag = (Catalog)((View)view.getParent().getParent().getParent()).getTag(R.id.listview_item_editable_checkbox);
            if(((ListViewItemEditable)view.getParent().getParent().getParent()).isEditable())
            {
                setTitle2(tag.getTitle());
                setState(ItemMode.create_edit);
                // Editing works on a new Catalog built from the row's catalog, and the title set
                // just before is what the Done branch later saves.
                listView.setServiceList(new Catalog(tag));
                return;
            }
            break;
        }

        case R.id.listview_item_editable_title:
        {
            Catalog tag = (Catalog)((View)view.getParent()).getTag(R.id.listview_item_editable_checkbox);
            // Tapping a title selects that list only in normal mode; in the other modes the tap
            // does nothing here.
            switch(state)
            {
            default:
                break;

            case normal: // '\0'
                HandlerRegistry.getInstance().getServiceListHandlers()[0].setActiveServiceList(tag);
                // Code 4 logs a select and notifies listeners without changing serviceLists.
                applyServiceListAction(tag, null, 4);
                setLastAction(new Trigger(TriggerType.content, tag.getTitle()));
                dismiss();
                break;
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Returns false and shows an alert for an empty list; any list with at least one item passes.
     */
    private boolean validateChannels(List list)
    {
        boolean valid;
        if(list.size() == 0)
        {
            (new MessageDialog((new AlertDialog.Builder(context)).setTitle(Application.getString(TextKey.popupSerlistOneChannelTitle)).setMessage(Application.getString(TextKey.popupSerlistOneChannelDesc)).setPositiveButton(Application.getString(TextKey.genOk), new DismissListener(this)).setIcon(R.drawable.icon).create())).showDialog(false);
            valid = false;
        } else
        {
            valid = true;
        }
        return valid;
    }

    void setTitle2(String title)
    {
        ((TextView)findViewById(R.id.d_servicelist_title)).setText(title);
    }

    final String getTitleText()
    {
        return ((TextView)findViewById(R.id.d_servicelist_title)).getText().toString();
    }

    /**
     * Only the two create modes have an adapter holding one service list; other modes log an error
     * with a stack trace and return null.
     */
    final Catalog getCurrentServiceList()
    {
        if(state == ItemMode.create_edit || state == ItemMode.create_new)
        {
            return ((DragNDropAdapter)listView.getAdapter()).getServiceList();
        }
        (new Exception()).printStackTrace();
        Log.e("TWINTV", (new StringBuilder("You should not call getCurrentServiceList() in this state: [")).append(state.name()).append("]").toString());
        return null;
    }

    void setState(ItemMode itemmode)
    {
        String transition = "ServiceListPopup.setstate:  previous: " + previousState.name() + " newState: " + itemmode.name();
        // previousState always becomes the mode being left, which is what onBackPressed returns to
        // from the create modes.
        previousState = state;
        state = itemmode;
        switch(itemmode)
        {
        case edit: // '\002'
            // Both list modes show a new Catalog built from the current service lists, which is
            // why list changes made in applyServiceListAction appear on the next state change.
            listView.setAdapter(new DragNDropAdapter(getContext(), new Catalog(serviceLists.loadChildren()), this));
            ((TextView)findViewById(R.id.d_servicelist_button_topright)).setText(Application.getString(TextKey.genDone));
            ((TextView)findViewById(R.id.d_servicelist_button_bottom)).setText(Application.getString(TextKey.servicelistCreate));
            setTitle2(Application.getString(TextKey.servicelistTitle));
            break;

        case normal: // '\0'
            listView.setAdapter(new DragNDropAdapter(getContext(), new Catalog(serviceLists.loadChildren()), this));
            ((TextView)findViewById(R.id.d_servicelist_button_topright)).setText(Application.getString(TextKey.genEdit));
            ((TextView)findViewById(R.id.d_servicelist_button_bottom)).setText(Application.getString(TextKey.servicelistCreate));
            setTitle2(Application.getString(TextKey.servicelistTitle));
            break;

        case create_edit: // '\004'
            // The create modes sort the shared channel list in place and show every channel, so
            // the Entity children must be mutually comparable.
            Collections.sort(channelList.loadChildren());
            listView.setAdapter(new DragNDropAdapter(getContext(), channelList, this));
            ((TextView)findViewById(R.id.d_servicelist_button_topright)).setText(Application.getString(TextKey.genDone));
            ((TextView)findViewById(R.id.d_servicelist_button_bottom)).setText(Application.getString(TextKey.servicelistEditName));
            // The create modes leave the header title alone, so whatever title the caller set
            // stays visible.
            break;

        case create_new: // '\005'
            Collections.sort(channelList.loadChildren());
            listView.setAdapter(new DragNDropAdapter(getContext(), channelList, this));
            ((TextView)findViewById(R.id.d_servicelist_button_topright)).setText(Application.getString(TextKey.genDone));
            ((TextView)findViewById(R.id.d_servicelist_button_bottom)).setText(Application.getString(TextKey.servicelistEditName));
            break;

        default:
            break;
        }
        // The list view gets the mode too, and logClose then refreshes the top-right button for
        // it.
        listView.setMode(itemmode);
        logClose(false);
    }

    @Override
    public final void onBackPressed()
    {
        // Back steps one level: edit returns to normal, normal closes the popup, and the create
        // modes return to the mode that opened them.
        switch(state)
        {
        case edit: // '\002'
            setState(ItemMode.normal);
            return;

        case normal: // '\0'
            super.onBackPressed();
            return;

        case create_edit: // '\004'
            setState(previousState);
            return;

        case create_new: // '\005'
            setState(previousState);
            return;
        }
    }

    @Override
    public final boolean isShowing()
    {
        // The popup counts as showing whenever its mode is not normal, even while its window is
        // hidden, as happens behind the name dialog opened from a create mode.
        return super.isShowing() || state != ItemMode.normal;
    }

    @Override
    public final void dismiss()
    {
        super.dismiss();
        // Each dismissal leaves the popup in normal mode, which is why callers that need another
        // mode set it again afterwards.
        setState(ItemMode.normal);
    }

    /**
     * Nothing is written while the popup is not showing, so a restore then finds no flag and does
     * nothing.
     */
    public final Bundle saveState(Bundle bundle)
    {
        if(isShowing())
        {
            bundle.putBoolean("SERVICELISTPOPUP_ISSHOWING", isShowing());
            bundle.putSerializable("SERVICELISTPOPUP_STATE", state);
            bundle.putString("SERVICELISTPOPUP_TITLE", getTitleText());
            bundle = listView.saveState(bundle);
        }
        return bundle;
    }

    @Override
    public final void onRestoreInstanceState(Bundle bundle)
    {
        if(bundle.getBoolean("SERVICELISTPOPUP_ISSHOWING"))
        {
            // The mode is assigned before showPopup so that the show and create code it triggers
            // already sees the saved mode; setState then rebuilds the adapter and labels for it.
            state = (ItemMode)bundle.getSerializable("SERVICELISTPOPUP_STATE");
            showPopup();
            setState((ItemMode)bundle.getSerializable("SERVICELISTPOPUP_STATE"));
            setTitle2(bundle.getString("SERVICELISTPOPUP_TITLE"));
            // The list view's own saved state is restored last, after the adapter for the mode
            // exists.
            listView.restoreState(bundle);
        }
    }

    public final void addListener(ChannelSelectListener channelselectlistener)
    {
        if(listeners == null)
        {
            listeners = new ArrayList();
        }
        listeners.add(channelselectlistener);
    }

    /**
     * Action codes are 1 create, 2 update, 3 delete and 4 select; previous is read only for code 2
     * and must then be the stored version of the list.
     */
    public final void applyServiceListAction(Catalog catalog, Catalog previous, int action)
    {
        Catalog selected = null;
        String activeId;
        // A newly created list was just made active on the manager, so its id is read as is; other
        // actions go through the fallback that makes sure the id names a known list.
        if(action == 1)
        {
            activeId = HandlerRegistry.getInstance().getServiceListHandlers()[0].getActiveServiceList();
        } else
        {
            activeId = getActiveServiceListId();
        }
        AnalyticsLogger analyticslogger = HandlerRegistry.getInstance().getLoggingHandlers()[0];
        // Slot 0 holds the list id and slots 1 and 2 the channel id and title for per-channel
        // events; slot 3 is left unset.
        String params[] = new String[4];
        params[0] = catalog.getUniqueId();
        Trigger trigger;
        String actionName;
        switch(action)
        {
        case 1: // '\001'
            trigger = new Trigger(TriggerType.ui, "Donebutton");
            actionName = "ServiceListCreate";
            break;

        case 2: // '\002'
            trigger = new Trigger(TriggerType.ui, "Donebutton");
            actionName = "ServiceListUpdate";
            break;

        case 3: // '\003'
            trigger = new Trigger(TriggerType.ui, "Deletebutton");
            actionName = "ServiceListDelete";
            break;

        case 4: // '\004'
            trigger = new Trigger(TriggerType.content, catalog.getTitle());
            actionName = "ServiceListSelect";
            break;

        default:
            trigger = null;
            actionName = null;
            break;
        }
        analyticslogger.logAction(trigger, actionName, params);
        // An update logs the difference both ways: for a previous list {A, B} and a new list {B,
        // C}, C is logged as added and A as deleted, while B logs nothing.
        if(action == 2)
        {
            for(Entity entity : (List<Entity>)catalog.loadChildren())
            {
                if(!previous.loadChildren().contains(entity))
                {
                    params[1] = entity.getUniqueId();
                    params[2] = entity.getTitle();
                    analyticslogger.logAction(trigger, "ServiceListAddChannel", params);
                }
            }

            for(Entity entity : (List<Entity>)previous.loadChildren())
            {
                if(!catalog.loadChildren().contains(entity))
                {
                    params[1] = entity.getUniqueId();
                    params[2] = entity.getTitle();
                    analyticslogger.logAction(trigger, "ServiceListDeleteChannel", params);
                }
            }

        } else
        if(action == 1)
        {
            // A new list logs every one of its channels as added.
            for(Entity entity : (List<Entity>)catalog.loadChildren())
            {
                params[1] = entity.getUniqueId();
                params[2] = entity.getTitle();
                analyticslogger.logAction(trigger, "ServiceListAddChannel", params);
            }

        }
        switch(action)
        {
        case 1: // '\001'
            selected = catalog;
            updateServiceLists(catalog, action);
            break;

        case 2: // '\002'
            // An edited list is reported to listeners only when it is the active one.
            if(catalog.getUniqueId().equals(activeId))
            {
                selected = catalog;
            }
            updateServiceLists(catalog, action);
            break;

        case 3: // '\003'
            // Listeners are told about the first list only when the active id differs from the one
            // recorded at the previous action (none before the first action when no list was active).
            if(!activeId.equals(activeServiceListId))
            {
                selected = (Catalog)serviceLists.loadChildren().get(0);
            }
            updateServiceLists(catalog, action);
            break;

        case 4: // '\004'
            selected = catalog;
            updateServiceLists(catalog, action);
            break;

        default:
            selected = null;
            break;
        }
        // Listeners are called only when a list was chosen above, in the order they were added.
        if(listeners != null && selected != null)
        {
            for(ChannelSelectListener channelselectlistener : (List<ChannelSelectListener>)listeners)
            {
                channelselectlistener.onChannelSelected(selected);
            }

        }
        // The id used for this action is kept for comparison by later actions and by
        // refreshActiveServiceList.
        activeServiceListId = activeId;
    }

    // Falls back to the first service list when no known list is active
    private String getActiveServiceListId()
    {
        // The first service-list handler is the only one consulted, and serviceLists must have at
        // least one entry when the fallback runs.
        ServiceListManager servicelistmanager = HandlerRegistry.getInstance().getServiceListHandlers()[0];
        String activeId = servicelistmanager.getActiveServiceList();
        if(activeId != null)
        {
            Iterator iterator = serviceLists.loadChildren().iterator();
            do
            {
                // Running out of entries means no list has the active id, so the first list is
                // made active on the manager and its id is returned.
                if(!iterator.hasNext())
                {
                    servicelistmanager.setActiveServiceList((Catalog)serviceLists.loadChildren().get(0));
                    activeId = ((Entity)serviceLists.loadChildren().get(0)).getUniqueId();
                    break;
                }
                if(!((Entity)iterator.next()).getUniqueId().equals(activeId))
                {
                    continue;
                }
                break;
            } while(true);
        } else
        {
            servicelistmanager.setActiveServiceList((Catalog)serviceLists.loadChildren().get(0));
            activeId = ((Entity)serviceLists.loadChildren().get(0)).getUniqueId();
        }
        return activeId;
    }

    @Override
    public final void closeDialog()
    {
    }

    /**
     * After release the popup no longer holds the activity or the channel list, so code that uses
     * either must not run afterwards.
     */
    public final void release()
    {
        context = null;
        channelList = null;
    }

    /**
     * Runs only while the service-list page entry is visible, and notifies listeners only when the
     * manager's active id differs from the last one recorded.
     */
    public final void refreshActiveServiceList()
    {
        if(((View)((Activity)context).findViewById(R.id.page_servicelist).getParent()).getVisibility() == View.VISIBLE)
        {
            String activeId = getActiveServiceListId();
            if(!activeId.equals(activeServiceListId))
            {
                Iterator iterator = serviceLists.loadChildren().iterator();
                while(iterator.hasNext()) 
                {
                    Entity entity = (Entity)iterator.next();
                    // Every list whose id matches is passed to every listener, and the new id is
                    // then recorded even if no list matched.
                    if(entity.getUniqueId().equals(activeId))
                    {
                        Iterator listenerIterator = listeners.iterator();
                        while(listenerIterator.hasNext()) 
                        {
                            ((ChannelSelectListener)listenerIterator.next()).onChannelSelected((Catalog)entity);
                        }
                    }
                }
                activeServiceListId = activeId;
                return;
            }
        }
    }

    /**
     * Shared by all instances: the constructor turns it into positionPending and clears it.
     */
    private static boolean reopenPending = false;
    /**
     * Background saved from the last pressed view, restored when that view is released.
     */
    private static Drawable savedBackground;
    /**
     * Loaded once from the platform list selector and reused for every pressed view.
     */
    private static Drawable selectorBackground;
    /**
     * Assigned in onCreate; setState and the click handlers need it to be set.
     */
    DragNDropListView listView;
    /**
     * Holds the operator and subscriber catalogs; the list modes build their adapters from its
     * children.
     */
    Catalog serviceLists;
    private Context context;
    private Catalog channelList;
    /**
     * When set, show() measures the anchor again instead of reusing the stored position.
     */
    private boolean positionPending;
    /**
     * Created on the first addListener call and left null until then.
     */
    private List listeners;
    /**
     * Id of the list last reported active, used to notice when the active list changes.
     */
    private String activeServiceListId;
    /**
     * Static so the anchored position carries over to later instances; both stay -1 until the
     * first measured show.
     */
    private static int popupX = -1;
    private static int popupY = -1;
    /**
     * Current mode; package-visible and read by the mode-dependent code throughout the popup.
     */
    ItemMode state;
    private ItemMode previousState;
    private OnItemMoveListener dragListener;
    private OnItemRemoveListener dropListener;
    public final DragListener removeListener;

}
