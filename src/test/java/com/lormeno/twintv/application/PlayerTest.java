package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.drataza.LVSurfaceView;
import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.dialogs.PincodeDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The player's start-up checks in their order (network, login, rights, age PIN), and its volume and seek bars. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    @Before
    public void setUp() throws Exception {
        // handlers an earlier test left in the registry are dropped, and no login is stored
        HandlerRegistry.reset(false);
        ScreenJobs.start();
        IViewHandler.getInstance().resetAccount();
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        HandlerRegistry.reset(false);
        ScreenJobs.stop();
    }

    @Test
    public void withoutANetworkThePlayerSaysSoAndGoesNoFurther() throws Exception {
        setNetwork(-1);
        Player player = openPlayer(programme(-600, 3000, 18));

        assertEquals(Application.getString(TextKey.errNetworkProblems), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(shadowOf(player).getNextStartedActivity());
        assertEquals(PlayerStep.init, player.state);
    }

    @Test
    public void withoutALoginThePlayerOpensTheLoginScreen() throws Exception {
        Player player = openPlayer(programme(-600, 3000, 18));

        assertEquals(PlayerStep.loggedInCheck, player.state);
        Intent login = shadowOf(player).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutRightsThePlayerShowsTheNoRightsDialogAndAsksNoPin() throws Exception {
        IViewHandler.getInstance().login("anna", "tv4anna");
        Player player = openPlayer(programme(-600, 3000, 18));

        assertEquals(Application.getString(TextKey.popupNorightsTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PincodeDialog);
        assertEquals(PlayerStep.rightsCheck, player.state);
    }

    @Test
    public void anAdultProgrammeAsksForThePinBeforePlaying() throws Exception {
        ScreenJobs.server.grantLicence("PR-BASIC");
        IViewHandler.getInstance().login("anna", "tv4anna");
        Player player = openPlayer(programme(-600, 3000, 18));

        assertTrue(ShadowDialog.getLatestDialog() instanceof PincodeDialog);
        assertEquals(PlayerStep.parentalRatingCheck, player.state);
    }

    @Test
    public void theVolumeBarSetsTheVolume() throws Exception {
        Player player = openPlayer(programme(-600, 3000, 0));
        player.findViewById(R.id.page_btn_volume).performClick();
        idle();
        View bar = player.findViewById(R.id.page_volumebar_progress);
        touch(bar, bar.getWidth() / 2, bar.getHeight() / 4);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 75 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void theSeekBarMovesPlaybackWithinTheProgramme() throws Exception {
        ScreenJobs.server.grantLicence("PR-BASIC");
        IViewHandler.getInstance().login("anna", "tv4anna");
        Player player = openPlayer(programme(-7200, -3600, 0));
        assertEquals(PlaybackType.tv_catchup, player.mode);
        View bar = player.findViewById(R.id.page_playbackbar_progress);
        surfaceShown(player);
        touch(bar, bar.getWidth() / 4, bar.getHeight() / 2);

        assertEquals(900000, player.videoView.getCurrentPosition(), 5000);
    }

    /** A cursor on a programme of Lormeno One from start to end (seconds from now), with an age rating. */
    private static NavigationCursor programme(int start, int end, int rating) {
        Catalog tv = ScreenJobs.child(ScreenJobs.home(), "TV channels");
        Channel one = (Channel) tv.loadChildren().get(0);
        assertEquals("Lormeno One", one.getTitle());
        Time from = new Time();
        from.set(System.currentTimeMillis() + start * 1000L);
        Time to = new Time();
        to.set(System.currentTimeMillis() + end * 1000L);
        Event programme = new Event("EV-TEST", "Test Programme", from, to);
        programme.setIndex(rating);
        one.setChildren(new ArrayList(Collections.singletonList(programme)));
        NavigationCursor cursor = new NavigationCursor(new ScreenInfo("Player", "Player", "TPlaybackScrn"), tv);
        cursor.push(0);
        cursor.push(0);
        return cursor;
    }

    /** Plays the cursor's item the way a PLAY action does, and lets the start-up checks run. */
    private static Player openPlayer(NavigationCursor cursor) throws Exception {
        Action play = new Action("Play", null, ActionType.PLAY, false);
        play.setScreen(cursor.getSection());
        Activity from = AndroidUtilities.getActivity();
        play.execute(cursor, new Trigger(TriggerType.ui, "test"), null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The window gaining focus starts the checks, as on a device.
        Player player = Robolectric.buildActivity(Player.class, intent).setup().windowFocusChanged(true).get();
        idle();
        return player;
    }

    /** Lets the tasks finish and the main looper run what they post. */
    private static void idle() throws Exception {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /** The video surface appears on screen, as the platform reports it. */
    private static void surfaceShown(Player player) throws Exception {
        for (int i = 0; i < player.videoView.getChildCount(); i++) {
            if (player.videoView.getChildAt(i) instanceof LVSurfaceView) {
                LVSurfaceView surface = (LVSurfaceView) player.videoView.getChildAt(i);
                for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) surface.getChildAt(0)).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(surface.getHolder());
                }
            }
        }
        idle();
    }

    /** A finger put down and lifted at x, y of the view. */
    private static void touch(View view, int x, int y) throws Exception {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Connects the device through a network of the type, or none when -1. */
    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) AndroidUtilities.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}
