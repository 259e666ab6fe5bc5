/*
 * Tests the channel grid screen opened from the main menu's "TV" item. Under the normal list it
 * shows a page title and one cell per channel. Under a list whose channels all fail to resolve it
 * shows an empty grid. Each test starts the backend data in setUp and clears it again in tearDown.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data2.contract.ServiceListManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.reference.ContentReference;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode is used because the tests draw each screen into a bitmap before reading its
 * texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelOverviewTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void theTvMenuItemShowsTheChannelsAsAGrid() throws Exception {
        ChannelOverview screen = ScreenJobs.open(ScreenJobs.menuAction("TV"), null, ChannelOverview.class);
        ScreenJobs.draw(screen);

        assertEquals("TV channels", ScreenJobs.texts(screen.findViewById(R.id.page_servicelist)).get(0));
        // three channels, and an empty cell that completes the row
        List<String> cells = ScreenJobs.texts(screen.findViewById(R.id.page_gridview));
        // Only the first two channel titles are checked by name.
        assertEquals(Arrays.asList("Lormeno One", "Lormeno Two"), cells.subList(0, 2));
        // The texts hold four entries, and the fourth, at index 3, must be empty.
        assertEquals(Arrays.asList(4, ""), Arrays.asList(cells.size(), cells.get(3)));
    }

    @Test
    public void aChannelListWhoseChannelsAreAllGoneShowsAnEmptyGrid() throws Exception {
        ServiceListManager manager = HandlerRegistry.getInstance().getServiceListHandlers()[0];
        // A channel that the backend does not know. A list built from only this channel becomes
        // the active service list.
        Channel gone = new Channel("CH-GONE", null, "Lormeno Gone", null, false, false, false, false, false, null);
        manager.setActiveServiceList(manager.createServiceList("Old", Arrays.asList(gone)));
        Action onCurrentList = new Action(ScreenJobs.menuAction("TV"));
        // A copy of the TV action is pointed at the current service list's catalog reference, so
        // the screen shows whichever list is active, here "Old".
        onCurrentList.setItems(new Catalog(new ContentReference("zw:channelcatalogs/$CURRENT_SERVICELIST$")));
        ChannelOverview screen = ScreenJobs.open(onCurrentList, null, ChannelOverview.class);
        ScreenJobs.draw(screen);

        assertEquals("Old", ScreenJobs.texts(screen.findViewById(R.id.page_servicelist)).get(0));
        // The page title still names the list, but the grid's adapter holds no items, not even an
        // empty cell.
        assertEquals(0, ((GridView) screen.findViewById(R.id.page_gridview)).getCount());
    }
}
