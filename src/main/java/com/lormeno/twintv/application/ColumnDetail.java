/*
 * Shows a vertical list of rows, one per channel or catalog, where each row is a horizontal list
 * of columns and each column lists events, recordings, reminders or other items. Every view comes
 * from createView, selected by CatalogLevel: LEVEL1CATALOG builds the vertical list, LEVEL2CATALOG
 * a row whose content ColumnLoadTask loads, LEVEL2HEADER the row header, LEVEL2ITEM a column, and
 * LEVEL3ITEM an entry inside a column. All instances share the static cursor, which onCreate takes
 * from the intent. onResume starts a once-a-minute timer and onPause stops it. onListRefreshed
 * ticks column views held through weak references, and refreshPending decides whether a newly
 * built column ticks at once or waits for the next refresh. Title bar arrows step through rows or
 * columns, and updateNavigationButtons enables or disables them; buildDayColumn cuts a channel's
 * events into one column per day.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.TitleBarElement;
import com.lormeno.twintv.data2.model.UntitledGroup;
import com.lormeno.twintv.ui.dialogs.ChannelMenu;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui.views.items.ItemStyle;
import com.lormeno.twintv.ui2.interfaces.ListRefreshListener;
import com.lormeno.twintv.ui2.interfaces.Tickable;
import com.lormeno.twintv.ui2.views.OnPositionChangedListener;
import com.lormeno.twintv.ui2.views.items.ColumnEventView;
import com.lormeno.twintv.ui2.views.items.ColumnItemView;
import com.lormeno.twintv.ui2.views.items.ColumnRecordingView;
import com.lormeno.twintv.ui2.views.items.ColumnReminderView;
import com.lormeno.twintv.ui2.views.items.DetailedCatalogView;
import com.lormeno.twintv.ui2.views.items.FreeDiskSpaceHeaderView;
import com.lormeno.twintv.ui2.views.items.HListCatalogView;
import com.lormeno.twintv.ui2.views.items.HeaderView;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.lormeno.twintv.ui2.views.items.VListCatalogView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the ViewFactory for every list it creates, as the scroll listener of the vertical
 * list, and as the refresh and position listener of the horizontal rows, so layout and refresh
 * logic for the whole screen lives here.
 */
public class ColumnDetail extends TwinTVBaseActivity implements AbsListView.OnScrollListener, ViewFactory,
        ListRefreshListener, OnPositionChangedListener {

    /**
     * Static, so every instance of this activity sees one navigation state; onCreate replaces it
     * with what takeActionCallback returns for the intent, passing in the previous value.
     */
    private static NavigationCursor cursor;
    /**
     * Parsed once per instance from configuration, defaulting to 2; Integer.parseInt throws
     * NumberFormatException on a non-numeric value, which fails construction of the activity.
     */
    final int epgDays = Integer.parseInt(Settings2.getConfigValue("epg.days", "2"));
    /**
     * Shifts every day index in buildDayColumn; with an offset of -1, day 0 becomes yesterday.
     */
    final int epgDaysOffset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));
    int pageCount = 0;
    Timer refreshTimer;
    TimerTask refreshTask;
    VListCatalogView catalogList;
    int dummyWidthLeft;
    /**
     * Stays -1 until a row reports a position through onPositionChanged.
     */
    int positionIndex = -1;
    /**
     * Holds WeakReference<Tickable> entries for column views that were not ticked on creation;
     * each access is synchronized on the list itself, and onListRefreshed drops entries whose view
     * was collected.
     */
    private List tickables;

    private TitleBarElement titleElement;
    private int dummyWidthRight;
    /**
     * Row selected in the vertical list; onCreate seeds it from the cursor, mapping -1 to 0, and
     * it must be set before the LEVEL1CATALOG view is built because setup receives it.
     */
    private int currentRow = 0;
    /**
     * When true, createView ticks a new LEVEL2ITEM column at once instead of registering it; set
     * in onCreate, by the row arrows and after each list refresh, and cleared on any user
     * interaction.
     */
    private boolean refreshPending;
    private TextView catalogSpinner;
    private TextView childCatalogSpinner;
    private Runnable refresher = new ColumnDetailRefresher(this);
    /**
     * Width of the text "999 min" measured once on large screens, cached per instance so every
     * recording duration field gets the same minimum width; -1 means not measured yet.
     */
    private int measuredWidth = -1;
    private int spareWidth = -1;

    /**
     * Builds the column for one EPG day of the channel, filling indexMap with the position of each event
     * in the channel's list.
     */
    static Catalog buildDayColumn(ColumnDetail detail, Channel channel, int day, Time baseTime, Map indexMap) {
        // Works on copies so that shifting monthDay leaves the caller's baseTime unchanged.
        Time dayStart = new Time(baseTime);
        Time dayEnd = new Time(baseTime);
        // The window is [base + offset + day, base + offset + day + 1) in days; with offset 0 and
        // day 1, dayStart is one day after base and dayEnd two days after.
        dayStart.monthDay += detail.epgDaysOffset + day;
        dayEnd.monthDay += day + 1 + detail.epgDaysOffset;
        // normalize carries an overflowing monthDay into the next month, so day 31 plus one
        // becomes the first of the following month before conversion.
        dayStart.normalize(false);
        dayEnd.normalize(false);
        // Event start times are compared in whole seconds, so both bounds are converted from
        // milliseconds and narrowed to int.
        int startSeconds = (int) (dayStart.toMillis(false) / 1000L);
        int endSeconds = (int) (dayEnd.toMillis(false) / 1000L);
        List events = new ArrayList<>(64);
        // Events before startSeconds are skipped, and the scan stops at the first event starting
        // at or after endSeconds, so the result is complete only when the channel's children are
        // ordered by start time.
        for (int i = 0; i < channel.loadChildren().size(); i++) {
            Event event = (Event) channel.loadChildren().get(i);
            if (event.getStartTime() >= startSeconds) {
                if (event.getStartTime() >= endSeconds) {
                    break;
                }
                // The value is the event's index in the channel's full child list, not in this
                // day's column, because i is never reset per day.
                indexMap.put(event.getUniqueId(), i);
                events.add(event);
            }
        }
        Catalog column = new Catalog(events);
        // Stays empty unless the screen is large and the day falls within yesterday, today or
        // tomorrow.
        SpannableString dayLabel = new SpannableString("");
        if (DisplayUtils.isLargeScreen()) {
            TextKey[] keys = {TextKey.dateTimeYesterday, TextKey.dateTimeToday, TextKey.dateTimeTomorrow};
            // The array index is offset + day + 1: offset 0 with day 0 picks keys[1], today;
            // offset -1 with day 0 picks keys[0], yesterday.
            if (detail.epgDaysOffset + day == -1 || detail.epgDaysOffset + day == 0
                    || detail.epgDaysOffset + day == 1) {
                dayLabel = new SpannableString(Application.getString(keys[detail.epgDaysOffset + day + 1]) + ": ");
            }
        }
        SpannableString dateLabel = new SpannableString(TimeFormatter.format(dayStart, DateFormatStyle.fLong));
        // Each label is styled over its full length; an empty day label gets a zero-length span
        // and adds nothing to the title.
        dayLabel.setSpan(new ZWTextAppearanceSpan(detail, R.style.column_title_part1), 0, dayLabel.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateLabel.setSpan(new ZWTextAppearanceSpan(detail, R.style.column_title_part2), 0, dateLabel.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // TextUtils.concat keeps both spans, so the column title shows the day and the date in two
        // styles.
        column.setTitleText(TextUtils.concat(dayLabel, dateLabel));
        return column;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        showHelpScreen();

        super.onCreate(savedInstanceState);
        // Both checks return before setContentView, so an early return leaves every layout field
        // of this instance unset.
        if (AndroidUtilities.isViewHandlerMissing()) {
            AndroidUtilities.restartApp();
            return;

        }
        // A null cursor means there is no navigation state to show, so the app is restarted
        // instead.
        cursor = takeActionCallback(this.getIntent(), cursor);

        if (cursor == null) {
            AndroidUtilities.restartApp();
            return;
        }

        setContentView(R.layout.screen_generic);

        tickables = new ArrayList();

        // True at start, so the columns built for the first screen tick as soon as they are
        // created.
        refreshPending = true;

        // The title bar layout comes from the section's product when one exists; otherwise a
        // Channel leaf gets the catalog spinner and any other leaf a plain title.
        ViewStub titleBarStub = (ViewStub) this.findViewById(R.id.page_titlebarstyleholder);
        if (cursor.getSection().getProduct() != null) {
            titleElement = cursor.getSection().getProduct().getElement();

            titleBarStub.setLayoutResource(titleElement.getLayoutId());

        } else {
            if (cursor.getLeafNode() instanceof Channel) {
                titleElement = TitleBarElement.CatalogSpinner;
                titleBarStub.setLayoutResource(R.layout.titlebarstyle_catalogspinner);
            } else {
                titleElement = TitleBarElement.CatalogTitle; // i.e Catalog Title
                titleBarStub.setLayoutResource(R.layout.titlebarstyle_title);
            }
        }

        // Inflation has to follow setLayoutResource and come before the title bar views are looked
        // up below.
        titleBarStub.inflate();

        // Only the view that matches the chosen title element is looked up; the other spinner
        // field stays null, which createView and onListRefreshed check before use.
        if (titleElement == TitleBarElement.CatalogSpinner) {
            catalogSpinner = (TextView) this.findViewById(R.id.page_selectcatalog);
            catalogSpinner.setText(cursor.getRootNode().getTitle());
        } else if (titleElement == TitleBarElement.ChildCatalogSpinner) {
            childCatalogSpinner = (TextView) this.findViewById(R.id.page_selectchildcatalog);
        } else if (titleElement == TitleBarElement.CatalogTitle || titleElement == TitleBarElement.BreadCrumb || titleElement == TitleBarElement.ScreenTitle) {
            ((TextView) this.findViewById(R.id.page_title)).setText(buildScreenTitle(false));
        }

        currentRow = cursor.getCurrentIndex();
        if (currentRow == -1) {
            currentRow = 0;
        }

        // Acts only when titleElement is one of the two spinner styles; for title bars it returns
        // without touching any view.
        updateNavigationButtons(currentRow, titleElement);

        // EPG rows and VOD rows use different side padding widths, which are passed to the
        // vertical list and used by getItemWidth; for a non-channel leaf the root's children are
        // loaded before the list is built.
        if (cursor.getLeafNode() instanceof Channel) {
            dummyWidthLeft = (int) this.getResources().getDimension(R.dimen.epgdummyview_widthleft);
            dummyWidthRight = (int) this.getResources().getDimension(R.dimen.epgdummyview_widthright);
        }
        else {
            dummyWidthLeft = (int) this.getResources().getDimension(R.dimen.voddummyview_widthleft);
            dummyWidthRight = (int) this.getResources().getDimension(R.dimen.voddummyview_widthright);
            cursor.getRootNode().loadChildren();
        }

        ViewGroup container = (ViewGroup) findViewById(R.id.content);
        // Builds the vertical list through this activity's own factory; its rows and columns come
        // back through createView at deeper levels.
        View contentView = createView(null, cursor, cursor.getLeafNode(), CatalogLevel.LEVEL1CATALOG, null);
        container.addView(contentView);

        catalogList = (VListCatalogView) contentView;

        // The activity becomes the list's scroll listener and passes each event back to the list
        // in onScroll and onScrollStateChanged.
        catalogList.setScrollingCacheEnabled(false);
        catalogList.setOnScrollListener(this);


    }

    /**
     * Returns a view for one tree level, reusing oldView where its type matches; it returns null
     * for any other level and for a LEVEL2HEADER whose item is not a Catalog.
     */
    @Override
    public final View createView(View oldView, NavigationCursor cursor, Entity item, CatalogLevel level,
                                 Map props) {
        String logMessage = "CHANNELDETAIL: level: " + level.name() + ", item: " + item;

        View result = null;

        switch (level) {
            case LEVEL2CATALOG: {
                // A row hides its header, reports scroll, focus and refresh events to this
                // activity, and fills the parent's width and height.
                result = new HListCatalogView(this, null);
                ((HListCatalogView) result).setHeaderVisibility(View.INVISIBLE);
                ((HListCatalogView) result).setScrollListener(this);
                ((HListCatalogView) result).setFocusListener(this);

                result.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

                // The header is built at LEVEL2HEADER with its own NavigationCursor derived from
                // the current one.
                NavigationCursor c = new NavigationCursor(cursor, true);
                View lvh = createView(((HListCatalogView) result).getHeaderView(), c, item,
                        CatalogLevel.LEVEL2HEADER, null);
                // Row content is not filled here; ColumnLoadTask receives the item, cursor and
                // header, and executeOnPool is called with the row as its argument.
                ColumnLoadTask task = new ColumnLoadTask(this, item, cursor, lvh);
                task.executeOnPool(new View[]{result});

                break;
            }

            case LEVEL2HEADER:
                if (item instanceof Catalog) {
                    if (item instanceof Channel) {
                        // A reused EpgChannelView gets its width reset to dummyWidthLeft; a newly
                        // inflated one keeps the width from its layout file.
                        if (oldView instanceof EpgChannelView) {
                            result = oldView;
                            ((EpgChannelView) result).setWidth(dummyWidthLeft);
                        } else {
                            result = LayoutInflater.from(this.getBaseContext()).inflate(R.layout.epgchannelview, null);
                        }

                        NavigationCursor c = new NavigationCursor(cursor, true);

                        ((EpgChannelView) result).bind(c, item, ItemStyle.button);
                    } else {
                        // When the section's product is visible, a FreeDiskSpaceHeaderView is
                        // returned straight away and skips the sizing below.
                        if (cursor.getSection().getProduct() != null && cursor.getSection().getProduct().isVisible()) {
                            result = new FreeDiskSpaceHeaderView(this);
                            return result;

                        } else {
                            result = new HeaderView(this, null);
                            ((HeaderView) result).bind(this, cursor, item, CatalogLevel.LEVEL2SEARCHITEM, false);
                        }
                        // The header gets the fixed VOD node size, and its title is pinned to the
                        // start and top with RTL-mirrored margins of 8 and 4 dp.
                        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) this.getResources().getDimension(R.dimen.vodnodeview_width),
                                (int) this.getResources().getDimension(R.dimen.vodnodeview_height));

                        RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        RtlLayout.setMirroredMargins(l, 0, DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(4), 0);
                        l.addRule(RtlLayout.getStartRule());
                        l.addRule(RelativeLayout.ALIGN_PARENT_TOP);


                        ((TextView) result.findViewById(R.id.item_title)).setTextAppearance(this, R.style.s14_bold_white_shadow_black);
                        ((TextView) result.findViewById(R.id.item_title)).setGravity(RtlLayout.getEndGravity());
                        ((HeaderView) result).applyLayout(layoutParams, l, null);
                    }
                }

                break;

            case LEVEL1CATALOG:
                // The vertical list builds its rows at LEVEL2CATALOG starting from currentRow,
                // padded by the two dummy widths, and snaps to rows.
                result = new VListCatalogView(this, null);
                result.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
                ((VListCatalogView) result).setup(this, new NavigationCursor(cursor, true), item, CatalogLevel.LEVEL2CATALOG, currentRow,
                        dummyWidthLeft, dummyWidthRight, true, true, true);
                ((VListCatalogView) result).enableSnap();
                ((VListCatalogView) result).setScrollListener(this);
                break;

            case LEVEL2ITEM:
                if (item instanceof Catalog) {
                    // The child spinner takes the title of the first column bound while its text
                    // is empty and is not overwritten here afterwards.
                    if (childCatalogSpinner != null) {
                        if (childCatalogSpinner.getText().length() == 0) {
                            childCatalogSpinner.setText(item.getTitle());
                        }
                    }

                    if (oldView instanceof DetailedCatalogView) {
                        result = (DetailedCatalogView) oldView;
                    } else {

                        result = new DetailedCatalogView(this, null);
                    }

                    // When the cursor points at a Channel it is popped one level before the column
                    // is bound.
                    if (cursor.getCurrentNode() instanceof Channel) {
                        cursor.pop();
                    }


                    // The column width comes from getItemWidth, which depends on screen size and
                    // orientation.
                    result.setLayoutParams(new ViewGroup.LayoutParams(getItemWidth(), LayoutParams.MATCH_PARENT));
                    DetailedCatalogView view = ((DetailedCatalogView) result);
                    view.bindChannel(this, cursor, item);


                    // The cast requires every DetailedCatalogView to be Tickable; the lock matches
                    // the one onListRefreshed holds while it iterates the list.
                    Tickable tickable = (Tickable) result;
                    synchronized (tickables) {
                        if (refreshPending) {
                            tickable.tick();
                        } else {
                            // Registered weakly, so a column the list discards can still be
                            // collected and is pruned on the next refresh.
                            tickables.add(new WeakReference(tickable));
                        }
                    }
                } else {
                    // Items that are not catalogs get an empty placeholder view.
                    result = new View(this);
                }

                break;

            case LEVEL3ITEM: {
                // For each item type, oldView is reused when it is the right view class or a
                // wrapper whose first child is; otherwise a new view is created and laid out once
                // through applyItemLayout.
                View itemView;
                if (item instanceof Event) {
                    if (!(oldView instanceof ColumnEventView)) {
                        if (oldView instanceof ViewGroup && ((ViewGroup) oldView).getChildAt(0) instanceof ColumnEventView) {
                            oldView = ((ViewGroup) oldView).getChildAt(0);
                        } else {
                            oldView = new ColumnEventView(this, null);
                            applyItemLayout(oldView);
                        }
                    }
                    // The top index of the cursor is replaced with the event's index, read from
                    // the cursor attributes by unique id; an id with no Integer entry throws
                    // NullPointerException on unboxing.
                    cursor.pop();
                    cursor.push(((Integer) cursor.getAttributes().get(item.getUniqueId())).intValue());
                    itemView = oldView;
                } else if (item instanceof Recording) {
                    if (!(oldView instanceof ColumnRecordingView)) {
                        if (oldView instanceof ViewGroup && ((ViewGroup) oldView).getChildAt(0) instanceof ColumnRecordingView) {
                            oldView = ((ViewGroup) oldView).getChildAt(0);
                        } else {
                            oldView = new ColumnRecordingView(this, null);
                            applyItemLayout(oldView);
                        }
                    }
                    // A new cursor rooted at the first child of the root node gets the parent
                    // index and then the current index, so the item binds with a (row, column)
                    // path under that child.
                    NavigationCursor columnCursor = new NavigationCursor(cursor.getSection(), (Catalog) cursor.getRootNode().loadChildren().get(0));
                    columnCursor.push(cursor.getParentIndex());
                    columnCursor.push(cursor.getCurrentIndex());
                    cursor = columnCursor;
                    itemView = oldView;
                } else if (item instanceof Reminder) {
                    if (!(oldView instanceof ColumnReminderView)) {
                        if (oldView instanceof ViewGroup && ((ViewGroup) oldView).getChildAt(0) instanceof ColumnReminderView) {
                            oldView = ((ViewGroup) oldView).getChildAt(0);
                        } else {
                            oldView = new ColumnReminderView(this, null);
                            applyItemLayout(oldView);
                        }
                    }
                    NavigationCursor columnCursor = new NavigationCursor(cursor.getSection(), (Catalog) cursor.getRootNode().loadChildren().get(0));
                    columnCursor.push(cursor.getParentIndex());
                    columnCursor.push(cursor.getCurrentIndex());
                    cursor = columnCursor;
                    itemView = oldView;
                } else if (item instanceof UntitledGroup) {
                    if (!(oldView instanceof ColumnItemView)) {
                        oldView = new ColumnItemView(this, null);
                        applyItemLayout(oldView);
                    }
                    NavigationCursor columnCursor = new NavigationCursor(cursor.getSection(), (Catalog) cursor.getRootNode().loadChildren().get(0));
                    columnCursor.push(cursor.getParentIndex());
                    columnCursor.push(cursor.getCurrentIndex());
                    cursor = columnCursor;
                    itemView = oldView;
                } else {
                    if (oldView instanceof ColumnItemView) {
                        itemView = (ColumnItemView) oldView;
                    } else {
                        itemView = new ColumnItemView(this, null);
                        applyItemLayout(itemView);
                    }
                    NavigationCursor columnCursor = new NavigationCursor(cursor.getSection(), (Catalog) cursor.getRootNode().loadChildren().get(0));
                    columnCursor.push(cursor.getParentIndex());
                    columnCursor.push(cursor.getCurrentIndex());
                    cursor = columnCursor;
                }
                ((ColumnItemView) itemView).bind(cursor, item);

                // A new item view is wrapped in a RelativeLayout sized for the list; a reused view
                // returns its existing wrapper, so the list gets back the same kind of view it
                // handed in.
                if (itemView.getParent() == null) {
                    RelativeLayout wrapper = new RelativeLayout(this);
                    result = wrapper;
                    wrapper.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    wrapper.addView(itemView);

                } else {

                    result = (View) itemView.getParent();
                }
                break;
            }
            case LEVEL2SEARCHITEM: {
                // Search rows are 44 dp tall, with the single-line title centred horizontally,
                // aligned to the bottom and indented 4 dp from the start.
                result = new ItemView(this, null);
                ((ItemView) result).bind(cursor, item, CatalogLevel.LEVEL2SEARCHITEM, null, true);
                AbsListView.LayoutParams l1 = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleByDensity(44));
                RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                RtlLayout.setMirroredMargins(l, DisplayUtils.scaleByDensity(4), 0, 0, 0);
                l.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                l.addRule(RelativeLayout.CENTER_HORIZONTAL);
                ((TextView) result.findViewById(R.id.item_title)).setTextAppearance(this, R.style.popover_item_title);
                ((TextView) result.findViewById(R.id.item_title)).setSingleLine(true);
                ((TextView) result.findViewById(R.id.item_title)).setGravity(RtlLayout.getStartGravity() | Gravity.CENTER_VERTICAL);
                ((ItemView) result).applyLayoutParams(l1, null, l, null, null);
                break;
            }
            default:
                break;
        }

        return result;
    }

    /**
     * Lays out a newly created item view by its type: l1 gives a 40 dp tall row, and l3 places the
     * action icon at the start, vertically centred with 8 dp mirrored margins; each branch hands
     * its parameters to the view's setSkin method.
     */
    private void applyItemLayout(View result) {
        final ViewGroup.LayoutParams l1 = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.scaleByDensity(40));

        result.setBackgroundResource(R.drawable.btn_event_channel_bg_sel);
        result.setClickable(true);


        RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        RtlLayout.setMirroredMargins(l3, 0, DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(8), 0);
        l3.addRule(RtlLayout.getStartRule());
        l3.addRule(RelativeLayout.CENTER_VERTICAL);

        ((ImageView) result.findViewById(R.id.item_action)).setClickable(true);
        ((ImageView) result.findViewById(R.id.item_action)).setBackgroundResource((R.drawable.btn_action_bg_sel));


        // Event rows place the single-line, ellipsized title relative to the event_start and
        // event_icons views, set the start time 64 dp wide at the end aligned to the title
        // baseline, and place the icons (l4) relative to the action.
        if (result instanceof ColumnEventView) {
            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            RtlLayout.setMirroredMargins(l, DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(10), 0, 0);
            l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            l.addRule(RtlLayout.getEndFlag(), R.id.event_start);
            l.addRule(RtlLayout.getStartFlag(), R.id.event_icons);
            ((ZWTextView) result.findViewById(R.id.item_title)).setGravity(RtlLayout.getStartGravity());
            ((ZWTextView) result.findViewById(R.id.item_title)).setSingleLine(true);
            ((ZWTextView) result.findViewById(R.id.item_title)).setEllipsize(TextUtils.TruncateAt.END);


            RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(64), LayoutParams.WRAP_CONTENT);
            RtlLayout.setMirroredMargins(l2, DisplayUtils.scaleByDensity(12), DisplayUtils.scaleByDensity(10), 0, 0);
            l2.addRule(RelativeLayout.ALIGN_BASELINE, result.findViewById(R.id.item_title).getId());
            l2.addRule(RtlLayout.getEndRule());
            ((ZWTextView) result.findViewById(R.id.event_start)).setGravity(RtlLayout.getStartGravity());


            RelativeLayout.LayoutParams l4 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            l4.addRule(RtlLayout.getStartFlag(), R.id.item_action);
            l4.addRule(RelativeLayout.CENTER_VERTICAL);

            ((ColumnEventView) result).setSkin3(l1, l, l3, l2, l4);
        } else if (result instanceof ColumnRecordingView) {
            // l5 is built only on large screens and stays null otherwise, and it is passed to
            // setSkin4 in either state.
            RelativeLayout.LayoutParams l5 = null;
            RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            RtlLayout.setMirroredMargins(l2, DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(10), DisplayUtils.scaleByDensity(4), 0);
            l2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            l2.addRule(RtlLayout.getEndRule());
            ((ZWTextView) result.findViewById(R.id.recording_day)).setSingleLine(true);

            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            RtlLayout.setMirroredMargins(l, DisplayUtils.scaleByDensity(4), DisplayUtils.scaleByDensity(10), DisplayUtils.scaleByDensity(4), 0);
            l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            l.addRule(RtlLayout.getEndFlag(), R.id.recording_day);
            l.addRule(RtlLayout.getStartFlag(), R.id.recording_icon);
            ((ZWTextView) result.findViewById(R.id.item_title)).setGravity(RtlLayout.getStartGravity());
            ((ZWTextView) result.findViewById(R.id.item_title)).setSingleLine(true);
            ((ZWTextView) result.findViewById(R.id.item_title)).setEllipsize(TextUtils.TruncateAt.END);


            RelativeLayout.LayoutParams l4 = new RelativeLayout.LayoutParams(DisplayUtils.scaleByDensity(24), DisplayUtils.scaleByDensity(24));
            RtlLayout.setMirroredMargins(l4, DisplayUtils.scaleByDensity(1), DisplayUtils.scaleByDensity(10), DisplayUtils.scaleByDensity(1), 0);
            l4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // On large screens the 24 dp recording icon is placed relative to the duration text;
            // on other screens, where no duration parameters are built, it is placed relative to
            // the action.
            if (DisplayUtils.isLargeScreen()) {
                l4.addRule(RtlLayout.getStartFlag(), R.id.recording_duration);
            } else {
                l4.addRule(RtlLayout.getStartFlag(), R.id.item_action);
            }

            if (DisplayUtils.isLargeScreen()) {
                l5 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                RtlLayout.setMirroredMargins(l5, DisplayUtils.scaleByDensity(4), DisplayUtils.scaleByDensity(10), DisplayUtils.scaleByDensity(5), 0);
                l5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                l5.addRule(RtlLayout.getStartFlag(), R.id.item_action);
                ((ZWTextView) result.findViewById(R.id.recording_duration)).setGravity(RtlLayout.getEndGravity());
                ((ZWTextView) result.findViewById(R.id.recording_duration)).setSingleLine(true);


                ZWTextView durationView = (ZWTextView) result.findViewById(R.id.recording_duration);

                // Measure the widest expected duration text once so all duration columns line up
                if (measuredWidth == -1) {
                    // The probe TextView is attached to the content root only long enough to
                    // measure it; measure(0, 0) passes unspecified specs, so it reports the
                    // natural width of the styled text.
                    TextView tv = new TextView(this);
                    tv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    tv.setText(DisplayUtils.createStyledText(this, "999 min", R.style.s18_bold_white));

                    ViewGroup rootView = (ViewGroup) this.findViewById(android.R.id.content);
                    rootView.addView(tv);
                    tv.measure(0, 0);

                    measuredWidth = tv.getMeasuredWidth();
                    rootView.removeView(tv);

                }

                // A minimum width equal to that of "999 min" keeps duration fields in every
                // recording row the same width.
                durationView.setMinWidth(measuredWidth);

            }


            ((ColumnRecordingView) result).setSkin4(l1, l, l3, l2, l5, l4);
        } else if (result instanceof ColumnReminderView) {
            // Reminder rows place the single-line day text relative to the action and the title
            // relative to the day text, with the title ellipsized at its end.
            RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            RtlLayout.setMirroredMargins(l2, DisplayUtils.scaleByDensity(4), DisplayUtils.scaleByDensity(10), DisplayUtils.scaleByDensity(4), 0);
            l2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            l2.addRule(RtlLayout.getStartFlag(), R.id.item_action);
            ((ZWTextView) result.findViewById(R.id.reminder_day)).setGravity(RtlLayout.getEndGravity());
            ((ZWTextView) result.findViewById(R.id.reminder_day)).setSingleLine(true);

            RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            RtlLayout.setMirroredMargins(l, DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(10), DisplayUtils.scaleByDensity(4), 0);
            l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            l.addRule(RtlLayout.getEndRule());
            l.addRule(RtlLayout.getStartFlag(), R.id.reminder_day);

            ((ZWTextView) result.findViewById(R.id.item_title)).setGravity(RtlLayout.getStartGravity());
            ((ZWTextView) result.findViewById(R.id.item_title)).setSingleLine(true);
            ((ZWTextView) result.findViewById(R.id.item_title)).setEllipsize(TextUtils.TruncateAt.END);

            ((ColumnReminderView) result).setSkin5(l1, l, l3, l2);
        } else {
            // All other items get a single-line title anchored at the top and end, ellipsized at
            // its end, and no third parameter set.
            RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            RtlLayout.setMirroredMargins(l2, DisplayUtils.scaleByDensity(8), DisplayUtils.scaleByDensity(10), 0, 0);
            l2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            l2.addRule(RtlLayout.getEndRule());

            ((ZWTextView) result.findViewById(R.id.item_title)).setGravity(RtlLayout.getStartGravity());
            ((ZWTextView) result.findViewById(R.id.item_title)).setSingleLine(true);
            ((ZWTextView) result.findViewById(R.id.item_title)).setEllipsize(TextUtils.TruncateAt.END);

            ((ColumnItemView) result).setSkin2(l1, l2, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh Timer is created on each resume because onPause cancels the previous one, and a
        // cancelled Timer cannot be scheduled again.
        refreshTimer = new Timer();
        refreshTask = new ColumnRefreshTimerTask(this);
        // The first run is at the next whole minute: at 12:34:20.500, dividing by 60000 and adding
        // 1 gives 12:35:00.000; after that the task runs every 60000 ms at a fixed rate.
        Date minuteStart = new Date((System.currentTimeMillis() / 60000 + 1) * 60000);
        refreshTimer.scheduleAtFixedRate(refreshTask, minuteStart, 60000);
        updateBackButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling both the task and the timer ends the timer's thread, so no refresh runs while
        // the activity is paused.
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }

        refreshTimer.cancel();

    }

    @Override
    protected void onDestroy() {

        // The adapter is detached before the activity is torn down.
        if (catalogList != null) {
            catalogList.setAdapter(null);
        }

        super.onDestroy();
    }

    @Override
    public final NavigationCursor getScreenState() {
        return cursor;
    }

    @Override
    public void onClick(View v) {

        HListCatalogView hlv = null;
        int newPos = 0;
        switch (v.getId()) {
            // The catalog title opens a ChannelMenu anchored to the tapped view.
            case R.id.page_selectcatalog:
                new ChannelMenu(this, this, cursor).showAt(v);
                break;
            case R.id.page_catalogspinner_left:
                // The row arrows step from the list's current position, not from currentRow, and
                // do not clamp; the range is enforced only by updateNavigationButtons disabling an
                // arrow at either end.
                currentRow = catalogList.getCurrentPosition() - 1;
                // Set so that columns built for the newly selected row tick as soon as they
                // appear.
                refreshPending = true;
                catalogList.setSelection(currentRow);
                updateNavigationButtons(currentRow, titleElement);
                break;
            case R.id.page_catalogspinner_right:
                currentRow = catalogList.getCurrentPosition() + 1;
                refreshPending = true;
                catalogList.setSelection(currentRow);
                updateNavigationButtons(currentRow, titleElement);
                break;
            case R.id.page_childcatalogspinner_left:
                // Every visible row moves one column back, clamped at 0; hlv and newPos keep the
                // values of the last row in the loop for the update after the switch.
                for (int i = 0; i < catalogList.getChildCount(); i++) {
                    hlv = ((HListCatalogView) catalogList.getChildAt(i));
                    newPos = hlv.getCurrentPosition() - 1;

                    if (newPos < 0) {
                        newPos = 0;
                    }
                    hlv.hasPosition(newPos);
                }
                break;
            case R.id.page_childcatalogspinner_right:
                for (int i = 0; i < catalogList.getChildCount(); i++) {
                    hlv = ((HListCatalogView) catalogList.getChildAt(i));
                    newPos = hlv.getCurrentPosition() + 1;
                    // Clamped to the last column; a row with an empty adapter yields -1.
                    if (newPos >= hlv.getListAdapter().getCount()) {
                        newPos = hlv.getListAdapter().getCount() - 1;
                    }

                    hlv.hasPosition(newPos);
                }
                break;
            default:
                super.onClick(v);
                break;
        }

        // Only the child spinner cases set hlv, so the spinner title and arrows follow the last
        // visible row processed.
        if (hlv != null) {
            if (hlv.getListAdapter().getItem(newPos) != null) {
                childCatalogSpinner.setText(((Entity) hlv.getListAdapter().getItem(newPos)).getTitle());
            }
            updateNavigationButtons(newPos, TitleBarElement.ChildCatalogSpinner);
        }
    }

    /**
     * Does nothing unless element matches the title bar in use, so callers can report either
     * spinner's position without checking which one is shown.
     */
    private void updateNavigationButtons(int currentPosition, TitleBarElement element) {
        if (element == titleElement) {
            int lastPosition = 0;
            View backView = null;
            View forwardView = null;
            switch (element) {
                case CatalogSpinner:
                    backView = (View) findViewById(R.id.page_catalogspinner_left);
                    forwardView = (View) findViewById(R.id.page_catalogspinner_right);
                    // The last row index is the child count of the cursor's current node minus
                    // one.
                    lastPosition = cursor.getCurrentNode().loadChildren().size() - 1;
                    break;
                case ChildCatalogSpinner:
                    backView = (View) findViewById(R.id.page_childcatalogspinner_left);
                    forwardView = (View) findViewById(R.id.page_childcatalogspinner_right);
                    // The current adapter position minus the first visible position gives the
                    // child index of the current row; lastPosition stays 0 when that row or its
                    // adapter is missing.
                    if (catalogList != null && catalogList.getChildAt(catalogList.getCurrentPosition() - catalogList.getFirstVisiblePosition()) != null
                            && ((HListCatalogView) catalogList.getChildAt(catalogList.getCurrentPosition() - catalogList.getFirstVisiblePosition())).getListAdapter() != null) {
                        lastPosition = ((HListCatalogView) catalogList.getChildAt(catalogList.getCurrentPosition() - catalogList.getFirstVisiblePosition()))
                                .getListAdapter().getCount() - 1;
                    }
                    break;
                default:
                    return;
            }

            // Position 0 always disables back, and enables forward only when a later position
            // exists. A position equal to lastPosition disables forward.
            if (currentPosition == 0) {
                backView.setEnabled(false);
                forwardView.setEnabled(lastPosition > 0);
            } else if (currentPosition == lastPosition) {
                backView.setEnabled(true);
                forwardView.setEnabled(false);
            } else {
                backView.setEnabled(true);
                forwardView.setEnabled(true);
            }

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list registered this activity as its scroll listener, so each event is passed back
        // to the list's own handler.
        catalogList.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        catalogList.onScrollStateChanged(view, scrollState);
        // Once the scroll state changes, the row arrows are recomputed from the list's current
        // position.
        updateNavigationButtons(catalogList.getCurrentPosition(), TitleBarElement.CatalogSpinner);
    }

    @Override
    protected final void onScreenReady() {
    }

    /**
     * Takes the screen width minus the left padding and scales it: 0.5 for large landscape, 0.7
     * for large portrait, 0.6 for small landscape and the full width for small portrait; for a
     * 1280-pixel screen with 80 of padding, large landscape gives 600, truncated to an int.
     */
    public final int getItemWidth() {
        boolean largeScreen = DisplayUtils.isLargeScreen();
        boolean landscape = DisplayUtils.isLandscape();
        int result;
        if (largeScreen) {
            result = DisplayUtils.getScreenWidth() - dummyWidthLeft;
            if (landscape) {
                result = (int) (result * 0.5);
            } else {
                result = (int) (result * 0.7);
            }
        } else {
            result = DisplayUtils.getScreenWidth() - dummyWidthLeft;
            if (landscape) {
                result = (int) (result * 0.6);
            } else {
                result = (int) (result * 1.0);
            }
        }

        return result;
    }

    @Override
    public final void onPositionChanged(int position) {
        positionIndex = position;
    }

    @Override
    public final void onListRefreshed(View listRefreshed) {
        // The whole refresh runs under the tickables lock, so createView cannot register a column
        // while the list is being ticked or pruned.
        synchronized (tickables) {

            // A refreshed horizontal row updates the child arrows and sets the child spinner to
            // its current item's title.
            if (listRefreshed instanceof HorizontalListView) {
                HorizontalListView hlv = (HorizontalListView) listRefreshed;
                updateNavigationButtons(hlv.getCurrentPosition(), TitleBarElement.ChildCatalogSpinner);
                if (childCatalogSpinner != null && hlv.getListAdapter().getItem(hlv.getCurrentPosition()) != null) {
                    childCatalogSpinner.setText(((Entity) hlv.getListAdapter().getItem(hlv.getCurrentPosition())).getTitle());
                }
            }

            Iterator iter = tickables.iterator();
            while (iter.hasNext()) {
                WeakReference<Tickable> r = (WeakReference<Tickable>) iter.next();

                // Entries whose view was collected are removed through the iterator; the rest are
                // ticked.
                if (r.get() == null) {
                    iter.remove();
                } else {
                    r.get().tick();
                }
            }
        }

        // Until the next user interaction, columns built after this refresh tick immediately
        // instead of waiting.
        refreshPending = true;
    }

    /**
     * New columns are no longer ticked immediately once the user interacts with the screen.
     */
    @Override
    public void onUserInteraction() {
        refreshPending = false;

        super.onUserInteraction();
    }

}
