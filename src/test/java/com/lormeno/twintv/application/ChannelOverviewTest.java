package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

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
        assertEquals(Arrays.asList("Lormeno One", "Lormeno Two"), cells.subList(0, 2));
        assertEquals(Arrays.asList(4, ""), Arrays.asList(cells.size(), cells.get(3)));
    }
}
