/*
 * Describes a command bound to a menu item or remote key and carries it out against a
 * NavigationCursor. Each action holds an action type, a context item type, and optionally a target
 * ScreenInfo, a Catalog of items and a list of rights markers. The four public execute variants
 * all call performAction. performAction checks the markers first. It then builds a working cursor,
 * either from the action's own screen and items or from a copy of the caller's cursor, and
 * reshapes it according to the action and context types. Finally it either starts playback
 * directly or maps the cursor's section to an activity class and starts that activity, handing the
 * cursor over through TwinTVBaseActivity's callback registry under an integer id.
 */
package com.lormeno.twintv.data.entities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.RemoteScreen;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.LanguageUtils;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.RecordingManager;
import com.lormeno.twintv.data2.contract.ReminderManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * An action bound to a menu item or key, executed within a navigation context.
 */
public final class Action implements Serializable {
    /**
     * Set from UUID.randomUUID by the short constructor, supplied by the caller in the long one,
     * and shared by copies.
     */
    private String                          uuid                                = null;
    private String                          name                                = null;
    private ActionType                      actionType                          = null;
    private RemoteKey                       source                              = null;
    /**
     * The short constructor leaves this null, so such actions can only reach performAction
     * branches that test the action type alone, such as PLAYALL, CREATERECORDING or the delete
     * branches.
     */
    private ItemType                        contextType                         = null;
    private boolean                         requiresLogin                       = false;
    /**
     * Together with screen, this lets performAction build its cursor from the action alone. When
     * both are set, the caller's cursor and every type-specific branch are bypassed.
     */
    private Catalog                         items                               = null;
    /**
     * Target section for the page to open. For PLAY on an APPLICATION context, performAction
     * overwrites this field with an HtmlScreen section, and the change stays on this action for
     * later executions.
     */
    private ScreenInfo                      screen                              = null;
    /**
     * Null or empty means the action is always allowed. Otherwise at least one marker must be
     * entitled.
     */
    private List<Marker>                    rights                              = null;
    private boolean                         background                          = false;
    private boolean                         confirmed                           = false;

    /**
     * Creates an action with a generated unique id.
     */
    public Action(String inName, RemoteKey source, ActionType inActionType, boolean inRequiresLogin) {
        this.uuid = UUID.randomUUID().toString();
        this.name = inName;
        this.source = source;
        this.contextType = null;
        this.actionType = inActionType;
        this.requiresLogin = inRequiresLogin;
    }
    
    public Action(String uuid, String inName, RemoteKey source, ItemType inContextType, ActionType inActionType, boolean inRequiresLogin) {
        this.uuid = uuid;
        this.name = inName;
        this.source = source;
        this.contextType = inContextType;
        this.actionType = inActionType;
        this.requiresLogin = inRequiresLogin;
    }

    /**
     * Shallow copy: items, screen and rights are copied as references, so the copy and the
     * original share the same Catalog, ScreenInfo and marker list objects.
     */
    public Action(Action action) {
        this.uuid = action.uuid;
        this.name = action.name;
        this.source = action.source;
        this.contextType = action.contextType;
        this.actionType = action.actionType;
        this.requiresLogin = action.requiresLogin;
        this.items = action.items;
        this.screen = action.screen;
        this.background = action.background;
        this.confirmed = action.confirmed;
        this.rights = action.rights;
    }

    /*
     * Getters and Setters
     */
    public final ActionType getActionType() {
        return actionType;
    }

    public final ItemType getContextType() {
        return contextType;
    }

    public final RemoteKey getSource() {
        return source;
    }

    public final void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public final boolean isConfirmed() {
        return confirmed;
    }

    public final String getName() {
        return name;
    }

    public final Catalog getItems2() {
        return this.items;
    }
    
    public final void setItems(Catalog items) {
        this.items = items;
    }

    public final ScreenInfo getScreen() {
        return this.screen;
    }

    public final void setScreen(ScreenInfo screen) {
        this.screen = screen;
    }


    /**
     * Shows the non-cancelable no-rights dialog and nothing else, so no page is opened after it.
     */
    private void showPopup(TextKey text, Entity item)
    {
        // Create and show a message dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtilities.getActivity());
        // The localized text is used as a format string, with the item's title substituted. When
        // there is no item, an empty string is substituted instead.
        builder.setMessage(String.format(Application.getString(text), item != null ? item.getTitle() : ""));
        builder.setCancelable(false);

        // Add an OK button.
        CancelClickListener listener = new CancelClickListener(this);
        builder.setPositiveButton(Application.getString(TextKey.genOk), listener);

        // The neutral button is added only when this configuration key exists. The second argument
        // to showDialog tests the same key, so the button and that flag always agree.
        String strTitle = Settings2.getConfigValue("SystemMessage.UiControl.title", null);
        if (strTitle != null)
            builder.setNeutralButton(Settings2.getConfigValue("SystemMessage.UiControl.title", ""), null);

        MessageDialog msgD = new MessageDialog(builder.create());
        msgD.setDialogTitle(Application.getString(TextKey.popupNorightsTitle));
        msgD.setDialogIcon();
        msgD.showDialog(true, Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null);
    }

    /**
     * Executes the action within the given navigation context.
     */
    public final void execute(NavigationCursor context, Trigger session, View view) {
        // Forward navigation without animation. The caller's cursor and view are passed through.
        this.performAction(context, session, view, false, false);
    }
    
    /**
     * Allows executing with animation
     */
    public final void executeAnimated(NavigationCursor context, Trigger session, View view, boolean animate) {
        // Same as execute, except the cursor's dirty flag follows the animate argument.
        this.performAction(context, session, view, animate, false);
    }

    /**
     * Executes the action without a navigation context, using the page closing transition.
     */
    public final void executeClosing(Trigger session) {
        // With no caller cursor, the action must supply its own screen and items, or use a type
        // whose branch does not read the context. The reverse flag selects the page-close
        // transition.
        this.performAction(null, session, null, true, true);
    }

    /**
     * Executes the action without a navigation context and without a view.
     */
    public final void executeSilently(Trigger session) {
        // Runs with no cursor and no view, with animation off and the forward transition.
        this.performAction(null, session, null, false, false);
    }

    /**
     * Sets up the navigation context for this action and opens the resulting page.
     */
    private void performAction(NavigationCursor context, Trigger session, View view, boolean animate, boolean reverse) {

        //
        // Check rights
        //
        boolean entitled = true;
       
        // if there are no markers, default is always success.
        if(this.rights!= null &&  this.rights.size() != 0)
        {
            // A single entitled marker is sufficient.
            entitled = false;
            // Asks only the first licensing handler about each marker. Because of the ||
            // short-circuit, once one marker returns ok the remaining markers are no longer
            // queried. For example, with markers A (noLicense) and B (ok), the result is true.
            for (Marker marker : rights) {
                entitled = entitled || HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(marker) == EntitlementResult.ok;
            }
        }
        
        // When denied, the popup names the caller's leaf item if there is one, and performAction
        // ends without opening a page.
        if (!entitled) {
            this.showPopup(TextKey.popupNorightsCutvDesc, context != null ? context.getLeafNode() : null);
        } else {
            NavigationCursor workContext;

            //
            // If the action as well as the context is fully described, promote the context to the action.
            //
            if ((this.screen != null) && (this.items != null)) {
                // A fully described action ignores the caller's cursor and skips every branch
                // below, including direct playback. It goes straight to opening the page.
                workContext = new NavigationCursor(this.screen, this.items);
            } else {
                if ((this.items == null) && (context != null)) {
                    // Without own items, the action works on a copy of the caller's cursor, with
                    // its section replaced by this action's screen, which may be null.
                    workContext = new NavigationCursor(context, true);

                    //
                    // Starting an application replaces the page with a general Html container page.
                    //
                    if ((this.actionType == ActionType.PLAY) && (this.contextType == ItemType.APPLICATION)) {
                        // The page lookup further down maps the screen class "HtmlScreen" with an
                        // empty page type to the HtmlScreen activity.
                        this.screen = new ScreenInfo(null, "HtmlScreen", "");
                    }

                    workContext.setSection(this.screen);
                } else {
                    // Reached when items are set but the screen is not, or when there is no caller
                    // cursor. Either argument may be null here.
                    workContext = new NavigationCursor(this.screen, this.items);
                }

                //
                // Playing the current event navigates to its channel.
                //
                if ((this.actionType == ActionType.PLAY) && (this.contextType == ItemType.CURRENTEVENT)) {
                    // If the cursor already sits on a channel, or the leaf is not an Event, one
                    // level is popped so that the channel or parent becomes the target.
                    if (workContext.getCurrentNode() instanceof Channel || !(workContext.getLeafNode() instanceof Event)) {
                        workContext.pop();
                    } else {
                        // The event's description is treated as a channel id: a "zw:channels/"
                        // reference is resolved by the first content interface, and the result
                        // replaces the cursor's catalog while the section is kept.
                        ContentReference channelReference = new ContentReference("zw:channels/" +  ((Event) workContext.getLeafNode()).getDescription());
                        List items = HandlerRegistry.getInstance().getContentInterfaces(channelReference)[0].getItems(channelReference);

                        Catalog catalog = new Catalog(items);
                        workContext = new NavigationCursor(workContext.getSection(), catalog);
                    }
                }

                //
                // A recording is played as a single item list.
                //
                if ((this.actionType == ActionType.PLAY) && ((this.contextType == ItemType.RECORDINGCOMPLETED) || (this.contextType == ItemType.RECORDINGINPROGRESS))) {
                    // The selected recording becomes the sole entry of a new catalog, and push(0)
                    // selects it.
                    if (workContext.getLeafNode() instanceof Recording) {
                        List<Entity> recordings = new ArrayList<Entity>(1);
                        recordings.add((Recording)workContext.getLeafNode());

                        Catalog recordingCatalog = new Catalog(recordings);
                        workContext = new NavigationCursor(workContext.getSection(), recordingCatalog);
                        workContext.push(0);
                    } else if (workContext.getLeafNode() instanceof Event) {
                        List<Entity> recordings = new ArrayList<Entity>(1);
                        RecordingManager recordingHandler = HandlerRegistry.getInstance().getRecordingHandlers()[0];
                        Recording recording = recordingHandler.getRecording((Event)workContext.getLeafNode());
                        recordings.add(recording);

                        Catalog recordingCatalog = new Catalog(recordings);
                        workContext = new NavigationCursor(workContext.getSection(), recordingCatalog);
                        workContext.push(0);
                    }
                } else if ((this.actionType == ActionType.RESTART) && (this.contextType == ItemType.PASTEVENT)) {
                    // The event comes from the caller's cursor, so this branch needs a non-null
                    // context. If the channel lookup returns null, performAction ends without
                    // opening a page.
                    Entity selectedEvent = context.getLeafNode();

                    if (!(workContext.getCurrentNode() instanceof Channel) && selectedEvent instanceof Event && ((Event)selectedEvent).getDescription() != null) {
                        ContentReference channelReference = new ContentReference("zw:channels/" +  ((Event) workContext.getLeafNode()).getDescription());
                        List items = HandlerRegistry.getInstance().getContentInterfaces(channelReference)[0].getItems(channelReference);
                        if (items == null) {
                            return;
                        }

                        Catalog catalog = new Catalog(items);
                        workContext = new NavigationCursor(workContext.getSection(), catalog);

                        // The first resolved item is taken as the channel catalog and its events
                        // are searched by unique id. If the event is the third child, the cursor
                        // ends at push(0) then push(2). If no id matches, the cursor stays at the
                        // top of the new catalog.
                        Catalog channelCatalog = (Catalog) items.get(0);
                        List<Entity> children = channelCatalog.loadChildren();
                        int childIndex = 0;

                        for (Entity entity : children) {
                            if (entity.getUniqueId().equals(selectedEvent.getUniqueId())) {
                                workContext.push(0);
                                workContext.push(childIndex);
                                break;
                            } else {
                                ++childIndex;
                            }
                        }
                    }
                } else if ((this.actionType == ActionType.RESTARTBG) && (this.contextType == ItemType.EVENT)) {
                    Entity selectedEvent = context.getLeafNode();
                    List channelItems = null;

                    // The channel list is either the current Channel alone or the result of
                    // resolving the event's description. In any other case the branch returns
                    // without opening a page.
                    if((workContext.getCurrentNode() instanceof Channel) && selectedEvent instanceof Event) {
                        channelItems = new ArrayList();
                        channelItems.add(workContext.getCurrentNode());
                    } else if(selectedEvent instanceof  Event && ((Event)selectedEvent).getDescription() != null) {
                        ContentReference reference = new ContentReference("zw:channels/" + ((Event) selectedEvent).getDescription());
                        channelItems = HandlerRegistry.getInstance().getContentInterfaces(reference)[0].getItems(reference);
                    } else {
                        channelItems = null;
                    }

                    if (channelItems == null) {
                        return;
                    }

                    // Falls back to the caller's section when the action carries no screen of its
                    // own.
                    if (workContext.getSection() == null)
                        workContext.setSection(context.getSection());

                    List<Entity> channelEvents = ((Catalog) channelItems.get(0)).loadChildren();

                    // Replaces the last cursor level with the entry after the selected event. For
                    // example, if the selected event is at index 4, the cursor pops and then
                    // pushes 5.
                    for (int i = 0; i < channelEvents.size(); i++) {
                        if (channelEvents.get(i).getUniqueId().equals(selectedEvent.getUniqueId())) {
                            workContext.pop();
                            workContext.push(i + 1); // can bring us outside of range
                            break;
                        }
                    }
                } else if (this.actionType == ActionType.OPENITEM) {
                    //
                    // Inject the asset's products or the selected product in a parent list.
                    //
                    List<Catalog> catalogItems = null;

                    // The asset's linked products are copied into a new Catalog. That catalog is
                    // wrapped in a parent Catalog titled with the asset's title, so the page shows
                    // the products under the asset's name.
                    if ((this.contextType == ItemType.ASSETINMULTIPLEPRODUCT) || (this.contextType == ItemType.ASSETINSINGLEPRODUCT)) {
                        // Get the list of parent products.
                        final List products = ((Asset)context.getLeafNode()).getLinkedProducts();

                        // Move the content ref's to the list of catalogs.
                        List newProducts = new ArrayList(products.size());
                        newProducts.addAll(products);
                        final Catalog catalog = new Catalog(newProducts);

                        // Add that to a new parent list.
                        List<Entity> newParentProductList = new ArrayList<Entity>(1);
                        final Catalog parentProduct = new Catalog(catalog);
                        parentProduct.setTitleText((CharSequence) context.getLeafNode().getTitle());

                        newParentProductList.add(parentProduct);

                        // Create a new list of catalogs.
                        catalogItems = workContext.buildList();
                        // The cursor's list is the built list plus parentProduct, while the cursor
                        // root is a one-entry catalog holding parentProduct. Other OPENITEM
                        // context types leave the cursor unchanged.
                        catalogItems.add(parentProduct);
                        workContext = new NavigationCursor(workContext.getSection(), new Catalog(newParentProductList));
                        workContext.setList(catalogItems);
                    } else if (this.contextType == ItemType.PRODUCT) {
                        catalogItems = workContext.buildList();

                        // A product is opened through a "zw:products/" reference built from the
                        // leaf's unique id. This catalog is appended to the list and also used as
                        // the new cursor root.
                        final Catalog productCatalog = new Catalog(new ContentReference("zw:products/" + context.getLeafNode().getUniqueId()));

                        catalogItems.add(productCatalog);
                        workContext = new NavigationCursor(workContext.getSection(), productCatalog);
                        workContext.setList(catalogItems);
                    }
                } else if (this.actionType == ActionType.PLAYALL) {
                    // Only a Catalog leaf is expanded. Other leaves fall through with the cursor
                    // unchanged.
                    if (context.getLeafNode() instanceof Catalog) {
                        Catalog sourceCatalog = (Catalog) workContext.getLeafNode();
                        Catalog catalog = new Catalog(sourceCatalog);
                    
                        Iterator<? extends Entity> children = catalog.loadChildren().iterator();
                        Catalog innerCat = null;
                        for (int index = 0; children.hasNext(); index++) {
                            Entity value = children.next();
                            if (index == 0 && (value instanceof Catalog) && (value.getTitle() == null || value.getTitle().length() == 0)) {
                                innerCat = (Catalog) value;
                                children.remove();
                            } else {
                                if (value instanceof Catalog) {
                                    children.remove();
                                }
                            }
                        }
                        
                        if(innerCat != null) {
                            // Relies on loadChildren returning the same modifiable list that the
                            // iterator just edited.
                            catalog.loadChildren().addAll(innerCat.loadChildren());
                        }
                            
                        workContext = new NavigationCursor(workContext.getSection(), catalog);
                        // Selects the first playable entry when the new cursor has no current
                        // index.
                        if (workContext.getCurrentIndex() == -1) {
                            workContext.push(0);
                        }
                    }
                } else if (this.actionType == ActionType.CREATERECORDING) {
                    final Entity leaf = workContext.getLeafNode();

                    // A recording is created only when the cursor is on a Channel and the leaf is
                    // an Event. Any licensing result other than noLicense is accepted.
                    if(workContext.getCurrentNode() instanceof Channel && leaf instanceof Event) {
                        Channel channel = (Channel) workContext.getCurrentNode();
                        EntitlementResult result = HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(channel);
                        if (result != EntitlementResult.noLicense) {
                            if(!(leaf instanceof ChannelEvent)) {
                                // A plain Event is first wrapped in a ChannelEvent with the
                                // current channel. The created recording is then added off the UI
                                // thread by RecordingTask, which disables the view meanwhile.
                                ChannelEvent event = new ChannelEvent( (Event) leaf, (Channel) workContext.getCurrentNode(), 0 );
                                Recording recording = HandlerRegistry.getInstance().getRecordingHandlers()[0].createRecording(event, 0, 0);
                                new RecordingTask(this, view, session).executeOnPool(new Recording[]{recording});
                            } else {
                                Recording recording = HandlerRegistry.getInstance().getRecordingHandlers()[0].createRecording((ChannelEvent) leaf, 0, 0);
                                new RecordingTask(this, view, session).executeOnPool(new Recording[]{recording});
                            }
                        } else {
                            // Unlike the rights check at the top, this popup is shown and the code
                            // still falls through to opening the page.
                            showPopup(TextKey.popupNorightsDescription, channel);
                        }
                    }
                } else if (this.actionType == ActionType.DELETERECORDING) {
                    final Entity leaf = workContext.getLeafNode();
                    Recording recording = null;
                    RecordingManager recordingManager = HandlerRegistry.getInstance().getRecordingHandlers()[0];
                    
                    // The recording is the leaf itself or is looked up from an Event leaf. The
                    // delete task starts only when one is found.
                    if(leaf instanceof  Recording)
                        recording = (Recording)leaf;
                    else if(leaf instanceof Event) {
                        recording = recordingManager.getRecording((Event) leaf);
                    }
                    
                    if(recording != null)
                        new RecordingDeleteTask(this, view, session).executeOnPool(new Recording[]{recording});
                    
                } else if (this.actionType == ActionType.CREATEREMINDER) {
                    final Entity leaf = workContext.getLeafNode();

                    // A reminder needs an Event leaf and a way to find its channel: either the
                    // current Channel node or the event's description.
                    if( (workContext.getCurrentNode() instanceof Channel && leaf instanceof Event )
                            || (leaf instanceof Event && ((Event)leaf).getDescription() != null)){
                        Channel channel = null;
                        ChannelEvent channelEvent = null;
                        if(leaf instanceof  ChannelEvent) {
                            channelEvent = (ChannelEvent) leaf;
                        } else our: {
                            if (workContext.getCurrentNode() instanceof Channel) {
                                channel = (Channel) workContext.getCurrentNode();
                            } else {
                                ContentReference uri = new ContentReference("zw:channels/" + ((Event) leaf).getDescription());
                                List items = HandlerRegistry.getInstance().getContentInterfaces(uri)[0].getItems(uri);
                                if (items == null || items.size() != 1 || !(items.get(0) instanceof Channel)) {
                                    break our;
                                } else {
                                    channel = (Channel) items.get(0);
                                }
                            }

                            channelEvent = new ChannelEvent( (Event) leaf, channel, 0 );
                        }

                        if(channelEvent != null) {
                            // The reminder is created by the first reminder handler, added there,
                            // and then logged as "ReminderCreate" with its id, program id and
                            // event URI. The fourth parameter slot is left null.
                            Reminder reminder = HandlerRegistry.getInstance().getReminderHandlers()[0].createReminder(channelEvent, 60, 0);
                            HandlerRegistry.getInstance().getReminderHandlers()[0].add(reminder);

                            String[] parameters = new String[4];
                            parameters[0] = reminder.getUniqueId();
                            parameters[1] = reminder.getProgram().getUniqueId();
                            parameters[2] = reminder.getEventUri();
                            HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(session, "ReminderCreate", parameters);
                        }
                    }
                } else if (this.actionType == ActionType.DELETEREMINDER) {
                    final Entity leaf = workContext.getLeafNode();
                    Reminder reminder = null;
                    ReminderManager reminderManager = HandlerRegistry.getInstance().getReminderHandlers()[0];

                    // When the reminder was looked up from an Event rather than being the leaf
                    // itself, the identity test below keeps the cursor where it is.
                    if(leaf instanceof Reminder)
                        reminder = (Reminder) leaf;
                    else if(leaf instanceof Event)
                        reminder = reminderManager.getReminder((Event)leaf);

                    if(reminder != null) {
                        HandlerRegistry.getInstance().getReminderHandlers()[0].remove(reminder);
                        if (reminder == leaf) workContext.pop(); // it has left the list: the cursor stays on the list

                        String[] parameters = new String[4];
                        parameters[0] = reminder.getUniqueId();
                        HandlerRegistry.getInstance().getLoggingHandlers()[0].logAction(session, "ReminderDelete", parameters);
                    }
                } else if (this.actionType == ActionType.DELETEMESSAGE) {
                    // The leaf must be a ScheduledItem, or the cast throws.
                    final ScheduledItem message = (ScheduledItem)workContext.getLeafNode();
                    HandlerRegistry.getInstance().getMessageHandlers()[0].deleteMessage(message);
                    workContext.pop(); // the message has left the list: the cursor stays on the list
                } else if ((this.actionType == ActionType.POPUPITEM) && (this.contextType == ItemType.EVENT)) {
                    // The first two children of this action's items become the positive and
                    // negative buttons, each with a listener that receives the children, the
                    // caller's cursor and the view. Any further children are ignored.
                    if (context.getLeafNode() instanceof Event) {

                        // Create the buttons to be displayed.
                        List<Entity> listValues = this.items.loadChildren();

                        final AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtilities.getActivity());
                        builder.setMessage(Application.getString(TextKey.popupEosDesc));
                        builder.setCancelable(false);

                        if (listValues.size() > 0) {
                            final FirstItemClickListener firstListener = new FirstItemClickListener(this, listValues, context, view);
                            builder.setPositiveButton(((PopupButton) listValues.get(0)).getTitle(), firstListener);
                        }
                        if (listValues.size() > 1) {
                            final SecondItemClickListener secondListener = new SecondItemClickListener(this, listValues, context, view);
                            builder.setNegativeButton(((PopupButton) listValues.get(1)).getTitle(), secondListener);
                        }

                        // Create and show a dialog.
                        MessageDialog dialog = new MessageDialog(builder.create());
                        dialog.showDialog(true);
                    }
                } else if( (this.actionType == ActionType.BUYPRODUCT) ) {
                    workContext.getLeafNode();
                    // Shows the customer's "NoSelfcare" system message. The code still falls
                    // through to opening the page.
                    SystemMessage trackingMessage = UserSession.getInstance().getCustomer().getSystemMessage("NoSelfcare");
                    MessageDialog dialog = new MessageDialog(AndroidUtilities.getActivity(), trackingMessage.getMessage(), trackingMessage.getTitle(), SystemMessage.getUiControlStrings(), false);
                    dialog.showDialog(true, SystemMessage.getUiControlStrings() != null);
                }

                // The dirty flag follows the animate argument.
                workContext.setDirty(animate);

                //
                // Start playback if possible.
                //
                if (workContext.getLeafNode() instanceof ChannelItem && this.actionType == ActionType.PLAY) {
                    ChannelItem item = (ChannelItem)workContext.getLeafNode();
                    AndroidUtilities.startApplication(item);
                    return;
                }
            }

            //
            // Show the page described by the section of the navigation context.
            //
            workContext.setSelectedItem(this);

            try {
                Entity entity = workContext.getLeafNode();

                // Application specific - hot world featured videos
                if (entity != null && entity instanceof Catalog) {
                    // For OPENITEM on an "assetcatalogs" target whose id is in the listed set, the
                    // id is stored under the "hot.world" setting.
                    ContentReference ref = entity.getUri();
                    if (ref != null && ref.getTarget() != null){
                        String assetId = ref.getTarget().getId();
                        String catalog = ref.getTarget().getType();
                        if (ActionType.OPENITEM == actionType && "assetcatalogs".equals(catalog)){
                            if (assetId.equals("52953413") || assetId.equals("52953091") || assetId.equals("52953140") ||  assetId.equals("53097418")){
                                // save selected item in settings
                                Settings2.saveSetting("hot.world", assetId);
                            }
                        }
                    }
                    // A catalog with the alias "MyVod" is reset before its page opens.
                    if ("MyVod".equals(entity.getAlias())){
                        Catalog catalogToReset = (Catalog) entity;
                        catalogToReset.reset();
                    }
                }
                
                // Repeated here so that the fully described path, which skips the earlier
                // assignment, also gets the flag.
                workContext.setDirty(animate);
                
                // Fetch the activity which is to initiate this action.
                Class<?> someClass;
                Activity activity = AndroidUtilities.getActivity();

                // Without a section only a warning is logged, and nothing is opened.
                if (workContext.getSection() == null) {
                    Log.w("TWINTV", "Action.execute.OpenPage() the navigation context has no screen");
                } else {
                    // Both the screen class and the page type must be non-null. The tests run in
                    // order, so a screen class match on TvChannelOverview wins over any page type.
                    // For example, ScreenInfo(null, "HtmlScreen", "") matches no page type and
                    // maps to HtmlScreen.
                    String screenClass = workContext.getSection().getScreenClass();
                    String pageType = workContext.getSection().getPageType();

                    if (screenClass.equals("TvChannelOverview")
                            || screenClass.equals("RadioChannelOverview")) {
                        someClass = Class.forName("com.lormeno.twintv.application.ChannelOverview");
                    } else if (pageType.equals("TPromotionScrn")) {
                        someClass = Class.forName("com.lormeno.twintv.application2.PromotionScreen");
                    } else if (pageType.equals("TMediaScrn")) {
                        someClass = Class.forName("com.lormeno.twintv.application2.MatrixScreen");
                        // Within a TMediaScrn page, an action named "OpenReminders" opens
                        // ColumnDetail instead.
                        if (workContext.getSelectedItem().name.equals("OpenReminders"))
                            someClass = Class.forName("com.lormeno.twintv.application.ColumnDetail");
                    } else if (pageType.equals("TDetailedMediaScrn")) {
                        someClass = Class.forName("com.lormeno.twintv.application2.DetailScreen");
                    } else if (pageType.equals("THMultiPane")) {
                        someClass = Class.forName("com.lormeno.twintv.application2.HMultiPane");
                    } else if (pageType.equals("TEPGScrn")) {
                        someClass = Class.forName("com.lormeno.twintv.application.EpgOverview");
                    } else if (screenClass.equals("EpgDetail")) {
                        someClass = Class.forName("com.lormeno.twintv.application2.DetailScreen");
                    } else if (pageType.equals("TDetailedChannelScrn")) {
                        someClass = Class.forName("com.lormeno.twintv.application.ColumnDetail");
                    } else if (screenClass.equals("HtmlScreen")) {
                        someClass = Class.forName("com.lormeno.twintv.application2.HtmlScreen");
                    } else {
                        // Any other screen class is taken as a class name in the application
                        // package. An unknown name makes Class.forName throw, and the catch below
                        // rethrows it.
                        someClass = Class.forName("com.lormeno.twintv.application."
                                + screenClass);
                    }

                    // Mark the context dirty when the player is open and the target can be the player.
                    if (AndroidUtilities.getActivity() instanceof Player) {
                        if (!((Player) AndroidUtilities.getActivity()).isFinishing()) {
                            if (someClass.isAssignableFrom(Player.class)) {
                                workContext.setDirty(true);
                            }
                        }
                    }

                    // Remember the navigation context for the next activity and start it.
                    Intent intent = new Intent(activity.getApplicationContext(), someClass);
                    Bundle extras = new Bundle();
                    int actionCtr = TwinTVBaseActivity.nextActionId();
                    TwinTVBaseActivity.putActionCallback(actionCtr, workContext);
                    extras.putInt("actionCtr", actionCtr);
                    intent.putExtras(extras);
                    activity.startActivity(intent);
                    TwinTVBaseActivity.setScreenOpenTrigger(session, false);
                    // A RemoteScreen origin takes precedence over the reverse flag when choosing
                    // the transition pair.
                    if (activity instanceof RemoteScreen) {
                        activity.overridePendingTransition(R.anim.remain_invisible, R.anim.push_bottom_out); 
                    } else if (reverse) {
                        activity.overridePendingTransition(R.anim.page_close_in, R.anim.page_close_out);
                    } else {
                        activity.overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including a missing activity class, is printed and rethrown
                // unchecked to the caller of execute.
                throw new RuntimeException(e);
            }
        }
    }
}
