package com.galsaren.dragndrop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui2.views.items.ItemMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DragNDropListViewTest {

    private final List<Catalog> lists = new ArrayList<Catalog>();
    private DragNDropListView listView;

    /** The subscriber lists in edit mode, wired as ServiceListPopup wires them. */
    @Before
    public void setUp() throws Exception {
        // DeviceHandler, which keeps the service lists, asks the operator handler for entitlements.
        ScreenJobs.start();
        Activity activity = AndroidUtilities.getActivity();
        for (int i = 0; i < 3; i++) {
            lists.add(new Catalog(new ContentReference("zw:channelcatalogs?type=subscriber&id=" + i)));
        }
        // The service list handler holds the lists, as when the popup opens.
        HandlerRegistry.getInstance().getServiceListHandlers()[0].updateServiceListsOrder(new Catalog(new ArrayList(lists)));
        listView = new DragNDropListView(activity, null);
        listView.setMoveListener(new OnItemMoveListener() {
            @Override
            public void onItemMove(int from, int to) {
                adapter().onItemMove(from, to);
            }
        });
        listView.setRemoveListener(new OnItemRemoveListener() {
            @Override
            public void onItemRemove(int position) {
                adapter().onItemRemove(position);
            }
        });
        listView.setAdapter(new DragNDropAdapter(activity, new Catalog(new ArrayList(lists)), null));
        listView.setMode(ItemMode.edit);
        activity.setContentView(listView);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    private DragNDropAdapter adapter() {
        return (DragNDropAdapter) listView.getAdapter();
    }

    private List<Object> rows() {
        List<Object> rows = new ArrayList<Object>();
        for (int i = 0; i < adapter().getCount(); i++) {
            rows.add(adapter().getItem(i));
        }
        return rows;
    }

    /** A touch at the left edge of the row's drag handle. */
    private void touch(int action, View row) {
        View handle = listView.getChildAt(0).findViewById(R.id.listview_item_editable_rightviewswitcher);
        listView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, handle.getLeft(), row.getTop() + row.getHeight() / 2f, 0));
    }

    @Test
    public void draggingARowByItsHandleDropsItWhereItIsLetGo() {
        touch(MotionEvent.ACTION_DOWN, listView.getChildAt(0));
        touch(MotionEvent.ACTION_MOVE, listView.getChildAt(2));
        touch(MotionEvent.ACTION_UP, listView.getChildAt(2));

        assertEquals(Arrays.asList(lists.get(1), lists.get(2), lists.get(0)), rows());
    }

    @Test
    public void aCheckedRowGoesWhenItsDeleteIsConfirmed() {
        View row = listView.getChildAt(1);
        row.findViewById(R.id.listview_item_editable_remove).performClick();
        row.findViewById(R.id.listview_item_editable_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList(lists.get(0), lists.get(2)), rows());
    }
}
