package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.ScreenJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HtmlScreenTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void playingAnAppItemShowsItsPageInTheHtmlScreen() throws Exception {
        NavigationCursor onApp = new NavigationCursor(new ScreenInfo("Apps", "Media", "TMediaScrn"),
                ScreenJobs.child(ScreenJobs.home(), "Apps"));
        onApp.push(0);
        Action play = new Action("play", "Play", null, ItemType.APPLICATION, ActionType.PLAY, false);
        HtmlScreen screen = ScreenJobs.open(play, onApp, HtmlScreen.class);

        assertEquals("Weather", ((TextView) screen.findViewById(R.id.page_title)).getText().toString());
        assertEquals(ScreenJobs.server.url() + "/apps/weather.html",
                shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
