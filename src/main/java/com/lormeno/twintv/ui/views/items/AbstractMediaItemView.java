/*
 * A RelativeLayout item view that shows a bound catalog entity and decides which configured Action
 * a tap on it runs. bind stores the navigation cursor and item and hides the button and action
 * views. updateAction then picks an action, either by view kind and page type or as the first
 * enabled action of the current section, syncs focusability, clickability and listeners, and
 * queues an ItemButtonsTask. isActionEnabled decides availability by combining rights from the
 * first licensing handler with checks per ActionType and per ItemType against the item and the
 * cursor's current node. Clicks store a Trigger in a static field shared by all item views and
 * forwarded to TwinTVBaseActivity, and queued tasks are cancelled on release or detach.
 */
package com.lormeno.twintv.ui.views.items;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.BaseItem;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ChannelItem;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.entities.Marker;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.ScheduledItem;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextItem;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.async.TaskQueue;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.data2.contract.BookmarkStore;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.PlaybackManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.ProductCatalog;
import com.lormeno.twintv.data2.model.PurchaseType;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.RecordingState;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.dialogs.ActionMenu;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base for list and grid item views, which are told apart in updateAction with instanceof checks
 * such as EpgEventView, EpgChannelView, HeaderView and ItemView. Callers must call bind before
 * updateAction, because the action lookups read both navigationCursor and item.
 */
public class AbstractMediaItemView extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener {

    /**
     * These child views are filled by onFinishInflate from fixed ids and may stay null when a
     * layout lacks them, so each use checks for null.
     */
    protected TextView titleView;
    protected View buttonsView;
    protected TextView buttonView;
    protected ImageView actionView;
    protected LinearLayout iconsView;

    // Popup buttons shown for the current item.
    List<PopupButton> items;
    /**
     * The entity passed to bind, cast to BaseItem; findAction checks actions against this field
     * rather than a parameter, which is why updateAction swaps it briefly for channels.
     */
    BaseItem item;
    /**
     * Supplies the current section (ScreenInfo) and current node used by every availability check;
     * it must be set before updateAction or getTitleText.
     */
    public NavigationCursor navigationCursor;
    /**
     * Action chosen by updateAction and run when the whole view is clicked; when it is null the
     * view is made non-focusable and non-clickable.
     */
    private Action action;

    protected CatalogLevel catalogLevel;
    protected ImageType imageType;

    /**
     * Static, so one pending trigger is shared by all item views; the most recent click overwrites
     * it until takeTrigger clears it.
     */
    static Trigger trigger;

    /**
     * Slot 0 holds the ItemButtonsTask queued by updateAction; release and onDetachedFromWindow
     * cancel every slot.
     */
    public AsyncTask2[] asyncTasks = new AsyncTask2[2];

    /**
     * The view starts clickable, so the first updateAction that finds no action turns clickability
     * and focus off.
     */
    public AbstractMediaItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    // Popup buttons of the current section that are available for the bound item.
    List getAvailableButtons() {
        BaseItem mediaItem = item;
        List buttons = new ArrayList();
        List popupButtons = navigationCursor.getSection().getSelectedItems();
        for (int i = 0; i < popupButtons.size(); i++) {
            PopupButton popupButton = (PopupButton) popupButtons.get(i);
            if (isPopupButtonAvailable(popupButton, mediaItem)) {
                buttons.add(popupButton);
            }
        }
        return buttons;
    }

    /**
     * Each lookup fills a field only while it is still null, so a subclass that assigns a field
     * before this runs keeps its own view.
     */
    @Override
    protected void onFinishInflate() {
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.item_title);
        }
        if (buttonsView == null) {
            buttonsView = findViewById(R.id.item_buttons);
        }
        if (buttonView == null) {
            buttonView = (TextView) findViewById(R.id.item_button);
        }
        if (actionView == null) {
            actionView = (ImageView) findViewById(R.id.item_action);
        }
        if (iconsView == null) {
            iconsView = (LinearLayout) findViewById(R.id.item_icons);
        }
        super.onFinishInflate();
    }

    /**
     * A non-BaseItem entity fails the cast with ClassCastException; bind does not choose an
     * action, so updateAction must follow it.
     */
    public void bind(NavigationCursor navigationCursor, Entity item) {
        this.navigationCursor = navigationCursor;
        this.item = (BaseItem) item;

        // INVISIBLE keeps the button's layout space, while a view already GONE is left GONE so it
        // does not come back into the layout.
        if (buttonView != null && buttonView.getVisibility() != View.GONE) {
            buttonView.setVisibility(View.INVISIBLE);
        }
        if (actionView != null && actionView.getVisibility() != View.GONE) {
            actionView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Replaces every child of icons with one ImageView per list element; each element must be a
     * Drawable, and list must be non-null when icons is not.
     */
    public final void setIcons(ViewGroup icons, List list) {
        if (icons != null) {
            icons.removeAllViews();
            
            for (Object object : list) {
                ImageView iconView = new ImageView(getContext());
                iconView.setImageDrawable((Drawable) object);
                // Padding is 3, 5, 3 and 0 density-scaled units, mirrored so the side paddings
                // swap in right-to-left layouts.
                RtlLayout.setMirroredPadding(iconView, DisplayUtils.scaleByDensity(3), DisplayUtils.scaleByDensity(5), DisplayUtils.scaleByDensity(3), 0);
                icons.addView(iconView);
            }
        }
    }

    public BaseItem getItem() {
        return item;
    }

    /**
     * Scans every guide ScreenInfo whose page type equals name and keeps the last enabled action
     * with a matching name, since the loop never breaks; for example, two enabled matches on one
     * screen return the second. A miss is logged and returns null.
     */
    private Action findAction(String name, String actionName) {
        Action result = null;
        for (ScreenInfo screenInfo : (List<ScreenInfo>) UserSession.getInstance().getCustomer().getGuideItems()) {
            if (screenInfo.getPageType().equals(name)) {
                for (Action action : (List<Action>) screenInfo.getParentItems()) {
                    if (isActionEnabled(action, item) && action.getName().equals(actionName)) {
                        result = action;
                    }
                }
            }
        }
        if (result == null) {
            Log.e("TWINTV", "No action found for: [" + actionName + "] in screenType: [" + name + "]");
        }
        return result;
    }

    /**
     * Same scan as the name-based overload, but matches on action type and context type; the last
     * enabled match still wins and a miss is logged.
     */
    private Action findAction(String name, ActionType actionType, ItemType contentType) {
        Action result = null;
        for (ScreenInfo screenInfo : (List<ScreenInfo>) UserSession.getInstance().getCustomer().getGuideItems()) {
            if (screenInfo.getPageType().equals(name)) {
                for (Action action : (List<Action>) screenInfo.getParentItems()) {
                    if (action.getActionType() == actionType && action.getContextType() == contentType
                            && isActionEnabled(action, item)) {
                        result = action;
                    }
                }
            }
        }
        if (result == null) {
            Log.e("TWINTV", "No action found for: [" + actionType.name() + "] with selectionState [" + contentType.name() + "] in screenType: [" + name
                    + "]");
        }
        return result;
    }

    /**
     * Without markers only the action check applies; with markers at least one must be entitled.
     * Because the flag starts false and uses ||, the entitlement calls stop once one marker
     * returns ok.
     */
    private boolean isPopupButtonAvailable(PopupButton popupButton, BaseItem mediaItem) {
        // check markers in button: one entitled marker is enough
        boolean buttonIsEnabled = true;
        List markerList = popupButton.getChildren();
        if (markerList != null && markerList.size() != 0) {
            buttonIsEnabled = false;
            // An exception from the cast or the licensing handler ends the loop and keeps the flag
            // value reached so far.
            try {
                for (Iterator iterator = markerList.iterator(); iterator.hasNext();) {
                    Marker marker = (Marker) iterator.next();
                    buttonIsEnabled = buttonIsEnabled
                                   || HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(marker) == EntitlementResult.ok;
                }
            } catch (Exception e) {
            }
        }
        if (buttonIsEnabled && isActionEnabled(popupButton.getAction(), mediaItem)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false for any action without an ActionType. Otherwise it applies three layers in
     * order: every required right, the ActionType-specific rule, then the ItemType context rule,
     * with each layer able only to narrow the result except where a branch assigns a fresh value.
     */
    private boolean isActionEnabled(Action action, BaseItem mediaItem) {

        boolean result = false;
        boolean actionEnabled = true;
        // check product rights of the action...
        ActionType actionType = action.getActionType();
        if (actionType != null) {
            PlaybackManager licensingInterface = HandlerRegistry.getInstance().getLicensingHandlers()[0];
            // The rights are ANDed, so an empty rights array leaves the action enabled, and once
            // one right fails && skips the remaining isEntitled calls.
            for (int idx = 0; idx < actionType.getRequiredRights().length; idx++) {
                actionEnabled = actionEnabled && licensingInterface.isEntitled(actionType.getRequiredRights()[idx]) == EntitlementResult.ok;
            }
            // PLAY is blocked only for assets whose entitlement is noLicense; any other result,
            // and any non-asset item, passes this check.
            if (ActionType.PLAY == actionType) {
                if (mediaItem instanceof Asset) {
                    actionEnabled = actionEnabled
                            && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(mediaItem) != EntitlementResult.noLicense;
                }
            }
            // RESTART has three cases: an Event under a Channel node must be available on that
            // node; otherwise an Event with a description is checked against the first channel the
            // content interface returns for it; any other item disables RESTART.
            if (ActionType.RESTART == actionType) {
                Catalog node = navigationCursor.getCurrentNode();
                if (node instanceof Channel && mediaItem instanceof Event) {
                    actionEnabled = actionEnabled && ((Event) mediaItem).isAvailableOn((Channel) node);
                } else if (mediaItem instanceof Event && ((Event) mediaItem).getDescription() != null) {

                    // The reference is built from the event description and resolved by the first
                    // content interface registered for it; a null or empty result disables
                    // RESTART.
                    ContentReference ref = new ContentReference("zw:channels/" + ((Event) mediaItem).getDescription());

                    List<Channel> items = HandlerRegistry.getInstance().getContentInterfaces(ref)[0].getItems(ref);
                    if (items != null && items.size() > 0) {
                        actionEnabled = actionEnabled && ((Event) mediaItem).isAvailableOn(items.get(0));
                    } else {
                        actionEnabled = false;
                    }
                } else {
                    actionEnabled = false;
                }
            } else if (ActionType.PLAYALL == actionType) {
                // PLAYALL needs a selected catalog, either the current node when the item is an
                // Asset or the item itself when it is a selected Catalog; anything else disables
                // it.
                Catalog catalog = null;
                try {
                    if (mediaItem instanceof Asset && navigationCursor.getCurrentNode() != null) {
                        catalog = (Catalog) navigationCursor.getCurrentNode();

                        actionEnabled = actionEnabled && catalog.isSelected();

                    } else if (actionEnabled && mediaItem instanceof Catalog && ((Catalog) mediaItem).isSelected()) {
                        catalog = (Catalog) mediaItem;

                        actionEnabled = true;

                    } else {
                        actionEnabled = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example traces: children [Catalog with empty title, Asset] enable at the first
                // child; [Catalog "News", Asset] skip the titled first child and enable on the
                // Asset; [Catalog "News", Catalog with empty title] stay disabled because only the
                // first child may be an untitled catalog.
                if (actionEnabled) {
                    // playable if a child is an asset or the first non-asset child is a catalog without title
                    boolean camPlayAll = false;
                    List list = catalog.loadChildren();
                    int counter = 0;
                    for (Iterator iterator = list.iterator(); iterator.hasNext();) {
                        Entity type = (Entity) iterator.next();
                        if (type instanceof Asset) {
                            camPlayAll = true;
                            break;
                        }
                        if (counter++ == 0 && type instanceof Catalog
                                && (type.getTitle() == null || type.getTitle().length() == 0)) {
                            camPlayAll = true;
                            break;
                        }
                    }
                    actionEnabled = actionEnabled && camPlayAll;
                }
            } else if (ActionType.RESUME == actionType) {
                actionEnabled = actionEnabled && (mediaItem instanceof Asset);
                if (actionEnabled) {
                    BookmarkStore bookmarkStore = HandlerRegistry.getInstance().getBookmarkInterfaces(mediaItem.getUri())[0];
                    int value = -1;
                    try {
                        value = bookmarkStore.getBookmark(mediaItem);
                    } catch (ServiceException e) {
                        e.printStackTrace();
                    }
                    actionEnabled = actionEnabled && (value != -1);
                }
            } else if (ActionType.CREATERECORDING == actionType) {
                if (mediaItem instanceof ChannelEvent) {
                    actionEnabled = actionEnabled && HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) mediaItem) == null
                            && ((ChannelEvent) mediaItem).getChannel().isRecordable();
                } else if (mediaItem instanceof Event) {
                    Catalog node = navigationCursor.getCurrentNode();
                    if (node != null) {
                        actionEnabled = actionEnabled && HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) mediaItem) == null
                                && node instanceof Channel && ((Channel) node).isRecordable();
                    }
                }
            } else if (ActionType.DELETERECORDING == actionType) {
                if (mediaItem instanceof Event) {
                    Catalog node = navigationCursor.getCurrentNode();
                    if (node != null) {
                        actionEnabled = actionEnabled && HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) mediaItem) != null;
                    }
                }
            } else if (ActionType.CREATEREMINDER == actionType) {
                if (mediaItem instanceof Event) {
                    actionEnabled = actionEnabled
                            && HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder((Event) mediaItem) == null;
                }
            } else if (ActionType.DELETEREMINDER == actionType) {
                if (mediaItem instanceof Event) {
                    actionEnabled = actionEnabled
                            && HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder((Event) mediaItem) != null;
                }
            } else if (ActionType.DELETEMESSAGE == actionType) {
                if (mediaItem instanceof ScheduledItem) {
                    actionEnabled = actionEnabled
                            && ((ScheduledItem) mediaItem).isFlagged();
                }
            }
            // check if the button is appropriate for the itemtype it is linked to...
            ItemType contentType = action.getContextType();
            // Each context type narrows the result to the item classes it describes; a context
            // type matched by no branch leaves the result from the earlier layers.
            if (ItemType.EVENT == contentType) {
                actionEnabled = actionEnabled && (mediaItem instanceof Event);
            } else if (ItemType.ASSET == contentType) {
                actionEnabled = actionEnabled && (mediaItem instanceof Asset);
            } else if (ItemType.CHANNEL == contentType) {
                actionEnabled = actionEnabled && (mediaItem instanceof Channel);
            } else if (ItemType.TVCHANNEL == contentType) {
                actionEnabled = actionEnabled && (mediaItem instanceof Channel) && !((Channel) mediaItem).isLockable();
            } else if (ItemType.RADIOCHANNEL == contentType) {
                actionEnabled = actionEnabled && (mediaItem instanceof Channel) && ((Channel) mediaItem).isLockable();
            } else if (ItemType.CATALOG == contentType) {
                actionEnabled = actionEnabled && (mediaItem instanceof Catalog && !(mediaItem instanceof Channel));
            } else if (ItemType.MESSAGE == contentType) {
                actionEnabled = actionEnabled && (mediaItem instanceof ScheduledItem);
            } else if (ItemType.REMINDER == contentType) {
                // A Reminder item passes as is, an Event passes only if the reminder handler has a
                // reminder for it, and anything else fails.
                if (mediaItem instanceof Reminder) {
                    actionEnabled = actionEnabled;
                } else if (mediaItem instanceof Event) {
                    Reminder audiotes = HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder((Event) mediaItem);
                    actionEnabled = actionEnabled && audiotes != null;
                } else {
                    actionEnabled = false;
                }
            } else if (ItemType.CATALOG == contentType) {
                actionEnabled = actionEnabled && mediaItem instanceof Catalog;
            } else if (ItemType.APPLICATION == contentType) {
                actionEnabled = actionEnabled && mediaItem instanceof ChannelItem;
            } else if (ItemType.RECORDING == contentType) {
                actionEnabled = actionEnabled && mediaItem instanceof Recording;
            } else if (ItemType.RECORDINGCOMPLETED == contentType) {
                // The three recording-state contexts follow one pattern: a Recording item is
                // checked by its own state, an Event by the state of the recording the handler
                // returns for it, which must be non-null.
                if (mediaItem instanceof Recording) {
                    actionEnabled = actionEnabled && ((Recording) mediaItem).getState() == RecordingState.completed;
                } else if (mediaItem instanceof Event) {
                    Recording rec = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) mediaItem);
                    actionEnabled = actionEnabled && rec != null && rec.getState() == RecordingState.completed;
                } else {
                    actionEnabled = false;
                }
            } else if (ItemType.RECORDINGINPROGRESS == contentType) {
                if (mediaItem instanceof Recording) {
                    actionEnabled = actionEnabled && ((Recording) mediaItem).getState() == RecordingState.inprogress;
                } else if (mediaItem instanceof Event) {
                    Recording rec = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) mediaItem);
                    actionEnabled = actionEnabled && rec != null && rec.getState() == RecordingState.inprogress;
                } else {
                    actionEnabled = false;
                }
            } else if (ItemType.RECORDINGPLANNED == contentType) {
                if (mediaItem instanceof Recording) {
                    actionEnabled = actionEnabled && ((Recording) mediaItem).getState() == RecordingState.planned;
                } else if (mediaItem instanceof Event) {
                    Recording rec = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording((Event) mediaItem);
                    actionEnabled = actionEnabled && rec != null && rec.getState() == RecordingState.planned;
                } else {
                    actionEnabled = false;
                }
            } else if (ItemType.PROMOTION == contentType) {
                // Promotions accept a TextItem or any non-null item that has details.
                actionEnabled = actionEnabled && ((mediaItem instanceof TextItem) || (mediaItem != null && mediaItem.getDetails() != null));
            } else if (ItemType.FUTUREEVENT == contentType) {
                // The future, current and past event contexts use isStarted, isRunning and
                // isFinished respectively, and fail for non-Event items.
                actionEnabled = actionEnabled && (mediaItem instanceof Event && !((Event) mediaItem).isStarted());
            } else if (ItemType.CURRENTEVENT == contentType) {
                actionEnabled = actionEnabled && (mediaItem instanceof Event && ((Event) mediaItem).isRunning());
            } else if (ItemType.PASTEVENT == contentType) {
                actionEnabled = actionEnabled && (mediaItem instanceof Event && ((Event) mediaItem).isFinished());
            } else if (ItemType.ASSETINMULTIPLEPRODUCT == contentType) {
                // Each boolean folds in the previous one, so the chain is a single AND. Example:
                // an asset with 2 linked products, under a node that is not a ProductCatalog,
                // whose entitlement is noLicense, yields true; with 1 product or under a
                // ProductCatalog it yields false.
                if (mediaItem instanceof Asset) {
                    Asset asset = (Asset) mediaItem;
                    boolean linkedProductsCountIsMultiple = (actionEnabled && asset.getLinkedProducts().size() > 1);
                    boolean catalogIsNotAnProductCatalog = (linkedProductsCountIsMultiple && !(navigationCursor
                            .getCurrentNode() instanceof ProductCatalog));
                    boolean entitledToAsset = catalogIsNotAnProductCatalog && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(mediaItem) == EntitlementResult.noLicense;
                    actionEnabled = entitledToAsset;
                } else {
                    actionEnabled = false;
                }
            } else if (ItemType.ASSETINSINGLEPRODUCT == contentType) {
                // Same chain as the multiple-product case, but the asset must have exactly one
                // linked product.
                if (mediaItem instanceof Asset) {
                    Asset asset = (Asset) mediaItem;
                    boolean linkedProductsCountIsMultiple = (actionEnabled && asset.getLinkedProducts().size() == 1);
                    boolean catalogIsNotAnProductCatalog = (linkedProductsCountIsMultiple && !(navigationCursor
                            .getCurrentNode() instanceof ProductCatalog));
                    boolean entitledToAsset = catalogIsNotAnProductCatalog && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(mediaItem) == EntitlementResult.noLicense;
                    actionEnabled = entitledToAsset;
                } else {
                    actionEnabled = false;
                }
            } else if (ItemType.ASSETINSINGLETVODPRODUCT == contentType) {
                // A ProductCatalog item must have purchase type transaction; an Asset must have
                // exactly one linked product of that type. Both also require entitlement noLicense
                // on the item itself.
                if (mediaItem instanceof ProductCatalog) {
                    ProductCatalog catalog = (ProductCatalog) mediaItem;
                    boolean isTVOD = actionEnabled && (catalog).getPurchaseType() == PurchaseType.transaction;
                    boolean entitledToAnyProductsLinkedToAsset = isTVOD
                            && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(mediaItem) == EntitlementResult.noLicense;
                    actionEnabled = entitledToAnyProductsLinkedToAsset;
                } else if (mediaItem instanceof Asset) {
                    List<ProductCatalog> productCatalogList = (((Asset) mediaItem).getLinkedProducts());
                    boolean oneLinkedProduct = actionEnabled && productCatalogList.size() == 1;
                    boolean isTVOD = (oneLinkedProduct && productCatalogList.get(0).getPurchaseType() == PurchaseType.transaction);
                    boolean entitledToAnyProductsLinkedToAsset = isTVOD
                            && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(mediaItem) == EntitlementResult.noLicense;
                    actionEnabled = entitledToAnyProductsLinkedToAsset;
                } else {
                    actionEnabled = false;
                }
            } else if (ItemType.ASSETINSINGLESVODPRODUCT == contentType) {

                // Mirrors the TVOD branch with purchase type subscription instead of transaction.
                if (mediaItem instanceof ProductCatalog) {
                    ProductCatalog catalog = (ProductCatalog) mediaItem;
                    boolean isSVOD = actionEnabled && catalog.getPurchaseType() == PurchaseType.subscription;
                    boolean entitledToAnyProductsLinkedToAsset = isSVOD
                            && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(mediaItem) == EntitlementResult.noLicense;
                    actionEnabled = entitledToAnyProductsLinkedToAsset;
                } else if (mediaItem instanceof Asset) {
                    List<ProductCatalog> productCatalogList = (((Asset) mediaItem).getLinkedProducts());
                    boolean oneLinkedProduct = actionEnabled && productCatalogList.size() == 1;
                    boolean isSVOD = (oneLinkedProduct && productCatalogList.get(0).getPurchaseType() == PurchaseType.subscription);
                    boolean entitledToAnyProductsLinkedToAsset = isSVOD
                            && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(mediaItem) == EntitlementResult.noLicense;
                    actionEnabled = entitledToAnyProductsLinkedToAsset;
                } else {
                    actionEnabled = false;
                }
            }
            // Checked after the chain as a separate if: a PRODUCT context accepts only
            // ProductCatalog items.
            if (ItemType.PRODUCT == contentType) {
                actionEnabled = actionEnabled && (mediaItem instanceof ProductCatalog);
            }
            result = actionEnabled;
        }
        return result;
    }

    /**
     * Picks the action for the view by view kind first and falls back to scanning the current
     * section; the chosen action then drives focus, clickability and listeners, and the buttons
     * task is queued on every call.
     */
    public void updateAction() {
        // Retrieve the action.
        Action actionu = null;
        BaseItem mediaItem = item;
        // For an EpgEventView in startover mode, an action exists only once the event has started;
        // the last available RESTART popup button on a TNavigatorScrn screen wins, since the loop
        // never stops early.
        if (this instanceof EpgEventView && ((EpgEventView) this).getMode() == EpgEventMode.startover) {
            if (((EpgEventView) this).getEvent().isStarted()) {
                for (ScreenInfo screenInfo : (List<ScreenInfo>) UserSession.getInstance().getCustomer().getGuideItems()) {
                    if (screenInfo.getPageType().equals("TNavigatorScrn")) {
                        for (PopupButton popupButton : (List<PopupButton>) screenInfo.getSelectedItems()) {
                            actionu = isPopupButtonAvailable(popupButton, mediaItem) && ActionType.RESTART == popupButton.getAction().getActionType() ? popupButton
                                    .getAction() : actionu;
                        }
                    }
                }
            }
        } else if (this instanceof EpgChannelView && ((EpgChannelView) this).getStyle() == ItemStyle.selector) {
            // setConfirmed is applied to a new Action built from the found one, not to the object
            // held by the screen configuration.
            actionu = findAction("TGridScrn", ActionType.OPENITEM, ItemType.CHANNEL);
            if (actionu != null) {
                actionu = new Action(actionu);
                actionu.setConfirmed(true);
            }
        } else if (this instanceof EpgEventView && ((EpgEventView) this).getMode() == EpgEventMode.detail) {
            // Detail-mode events and headers get no action, so the code below makes them
            // non-clickable.
            actionu = null;
        } else if (this instanceof HeaderView) {
            actionu = null;
        } else if (this instanceof ItemView && mediaItem instanceof Channel && !navigationCursor.getSection().getPageType().endsWith("TDetailedChannelScrn")) {

            // Workaround: bind a dummy asset while looking up the action, so findAction returns an action that is useful for channels
            Channel channel = (Channel) mediaItem;

            // findAction checks actions against the field item, so the temporary Asset lets
            // ASSET-context OPENITEM actions pass; the channel is put back right after the lookup.
            item = new Asset("dummyAsset");
            actionu = findAction("TMediaScrn", ActionType.OPENITEM, ItemType.ASSET);
            item = channel;

            if (actionu != null) {
                actionu = new Action(actionu);
                // The copied action is confirmed on every page except those whose type ends with
                // TPromotionScrn.
                actionu.setConfirmed(!navigationCursor.getSection().getPageType().endsWith("TPromotionScrn"));
            }

        } else {
            final ScreenInfo screenInfo = navigationCursor.getSection();
            // The ternary only assigns when the action is enabled and the loop breaks on the first
            // non-null value, so the first enabled action in section order is chosen.
            for (Iterator iterator = screenInfo.getParentItems().iterator(); iterator.hasNext();) {
                Action action = (Action) iterator.next();
                actionu = isActionEnabled(action, mediaItem) ? action : actionu;
                if (actionu != null) {
                    break;
                }
            }
            // On a TDetailedMediaScrn page an ItemView with no section action falls back to a
            // named TMediaScrn action chosen by item class; the first matching instanceof decides,
            // and other item classes stay without action.
            if (actionu == null && mediaItem != null && screenInfo.getPageType().endsWith("TDetailedMediaScrn") && this instanceof ItemView) {
                if (mediaItem instanceof ChannelItem) {
                    actionu = findAction("TMediaScrn", "OpenAppDetail");
                } else if (mediaItem instanceof Asset) {
                    actionu = findAction("TMediaScrn", "OpenMediaDetail");
                } else if (mediaItem instanceof Event) {
                    actionu = findAction("TMediaScrn", "OpenEventMediaItemDetail");
                } else if (mediaItem instanceof TextItem) {
                    actionu = findAction("TMediaScrn", "OpenPromotionDetail");
                }
                if (actionu != null) {
                    actionu = new Action(actionu);
                    actionu.setConfirmed(true);
                }
            } else if (actionu == null && mediaItem != null && screenInfo.getPageType().endsWith("TDetailedChannelScrn") && this instanceof ItemView) {
                if (mediaItem instanceof Channel) {
                    // TVCHANNEL is tried before CHANNEL; a miss on the first lookup is still
                    // logged by findAction even when the fallback succeeds.
                    actionu = findAction("TGridScrn", ActionType.OPENITEM, ItemType.TVCHANNEL);
                    if (actionu == null) {
                        actionu = findAction("TGridScrn", ActionType.OPENITEM, ItemType.CHANNEL);
                    }
                }
                if (actionu != null) {
                    actionu = new Action(actionu);
                    actionu.setConfirmed(true);
                }
            }
        }
        action = actionu;
        // Not focusable or clickable without an action.
        if (action == null && isClickable()) {
            setFocusable(false);
            setClickable(false);
        } else if (action != null && (!isFocusable() || !isClickable())) {
            setFocusable(true);
            setClickable(true);
        }

        // Set click listener if we're clickable.
        if (isClickable()) {
            if (action != null) {
                setOnClickListener(this);
                setOnLongClickListener(this);
            } else {
                setOnClickListener(null);
                setOnLongClickListener(null);
            }
        }

        // A new ItemButtonsTask is built for this view on every call and stored in slot 0 so
        // release and detach can cancel it.
        asyncTasks[0] = new ItemButtonsTask(this);
        TaskQueue.getInstance().enqueue(asyncTasks[0], null);
    }

    @Override
    public void onClick(View view) {
        // The three checks are independent ifs keyed on the clicked view: the action icon opens an
        // ActionMenu over items, the single button runs the first popup button's action, and the
        // whole view runs the chosen action.
        if (view.getId() == R.id.item_action) {
            ActionMenu actionMenu = new ActionMenu(getContext(), navigationCursor, items);
            actionMenu.showAt(view);
        } 
        if (view.getId() == R.id.item_button) {
            // items must hold at least one PopupButton here, because only its first element is
            // used for both the trigger alias and the action.
            setTrigger(new Trigger(TriggerType.ui, ((PopupButton) items.get(0)).getAlias()));
            ((PopupButton) items.get(0)).getAction().execute(navigationCursor, trigger, view);
        } 
        if (view == this) {
            // The trigger is stored before execute so that code run by the action can read it
            // through takeTrigger.
            setTrigger(new Trigger(TriggerType.content, getItem()));
            action.execute(navigationCursor, trigger, view);
            // Close the open dialog
            Dialog dialog = AndroidUtilities.getDialog();
            // Any exception from dismissing the dialog is ignored so the click handling goes on to
            // the confirmed check.
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
            // A confirmed action, such as the copies made in updateAction, also finishes the
            // activity returned by AndroidUtilities.getActivity.
            if (action.isConfirmed()) {
                AndroidUtilities.getActivity().finish();
            }
        } 
    }

    /**
     * Returning false leaves the long press unconsumed, so the touch still ends in a normal click.
     */
    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    public void updateTitle() {
        if (titleView != null) {
            titleView.setText(getTitleText());
        }
    }

    /**
     * Variables in the title are resolved against the cursor's current node; with no bound item
     * the title is an empty string.
     */
    public String getTitleText() {
        return item != null ? VariableParser.parseVariables(getItem().getTitle(), navigationCursor.getCurrentNode()) : "";
    }

    /**
     * One-shot read: the stored trigger is returned and cleared, so a second call returns null
     * until the next click. Clearing does not reach TwinTVBaseActivity, because setTrigger
     * forwards only non-null triggers.
     */
    public static Trigger takeTrigger() {
        Trigger result = trigger;
        setTrigger(null);
        return result;
    }
    
    /**
     * Non-null triggers are also forwarded to TwinTVBaseActivity, so both places hold the same
     * trigger after a click.
     */
    static void setTrigger(Trigger trigger) {
        AbstractMediaItemView.trigger = trigger;
        if (trigger != null) {
            TwinTVBaseActivity.setTrigger(trigger);
        }
    }

    /**
     * Cancels every task slot so queued work for this view stops, for example before the view is
     * reused.
     */
    public void release() {
        for (int i = 0; i < asyncTasks.length; i++) {
            TaskQueue.getInstance().cancelTask(asyncTasks[i]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Tasks are cancelled before the superclass detaches, so no queued work keeps running for
        // a view that has left the window.
        for (int i = 0; i < asyncTasks.length; i++) {
            TaskQueue.getInstance().cancelTask(asyncTasks[i]);
        }
        super.onDetachedFromWindow();
    }
}
