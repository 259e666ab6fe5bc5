/*
 * Exercises the Player activity under Robolectric with a shadowed media engine. Helpers build a
 * NavigationCursor on an item, run a Play or Resume Action from the current activity, and start
 * the Player from the intent that action left, giving it window focus so its start-up checks run.
 * Tests then read player.state to see at which PlayerStep the checks stopped, along with the
 * latest alert or PIN dialog and the engine taken by reflection from the video view. The surface
 * never appears on its own: surfaceShown and surfaceGone fire the holder callbacks by hand, and
 * idle alternates main-looper runs with real sleeps so background work can post back. The static
 * fields opened and shown carry the last controller and the last surface between the helpers.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application2.DetailScreen;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.contract.BookmarkStore;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.dialogs.PincodeDialog;
import com.lormeno.twintv.ui.dialogs.SearchDialog;
import com.lormeno.twintv.ui2.views.items.ColumnEventView;
import com.lormeno.twintv.ui2.views.items.DetailedItemView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.drataza.ShadowLVMediaPlayer;
import stubs.host.StartHost;

/**
 * The player's start-up checks in their order (network, login, rights, age PIN), its volume and seek bars, and its
 * jobs on the stand-in engine: playing the rewritten stream URL, zapping, the controls, the track menu, the PIN,
 * bookmarks and the error paths.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** The last player opened. */
    private static ActivityController<Player> opened;
    /** The video surface last shown. */
    private static LVSurfaceView shown;

    /**
     * Every test starts logged out, with English texts, with no remembered dialog and on Wi-Fi, so
     * the network check passes unless a test changes it.
     */
    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        IViewHandler.getInstance().resetAccount(); // no login is stored
        UserSession.getInstance().getCustomer().setLanguage("eng");
        // Clears any dialog that AndroidUtilities still holds from an earlier test.
        AndroidUtilities.setDialog(null);
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() throws Exception {
        // ShadowLVMediaPlayer keeps static settings that tests change (tracks, duration, the
        // rooted flag), so they are reset before the environment stops.
        ShadowLVMediaPlayer.reset();
        ScreenJobs.stop();
    }

    @Test
    public void withoutANetworkThePlayerSaysSoAndGoesNoFurtherUnlessTheCheckIsOff() throws Exception {
        // -1 means no active network at all.
        setNetwork(-1);
        Player player = openPlayer(programme("The Long Road", 18));

        assertEquals(Application.getString(TextKey.errNetworkProblems), message(ShadowAlertDialog.getLatestAlertDialog()));
        // No activity is started and the checks stay at init.
        assertNull(shadowOf(player).getNextStartedActivity());
        assertEquals(PlayerStep.init, player.state);

        // With options.network_check off, the same open gets past the network step and stops at
        // wifiCheck1.
        config("options.network_check", "false");
        assertEquals(PlayerStep.wifiCheck1, openPlayer(programme("The Long Road", 18)).state);
    }

    @Test
    public void withoutALoginThePlayerOpensTheLoginScreen() throws Exception {
        // Without a login the checks stop at loggedInCheck and start Login instead of showing an
        // alert.
        Player player = openPlayer(programme("The Long Road", 18));

        assertEquals(PlayerStep.loggedInCheck, player.state);
        Intent login = shadowOf(player).getNextStartedActivity();
        assertEquals(Login.class.getName(), login.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutRightsThePlayerShowsTheNoRightsDialogAndAsksNoPin() throws Exception {
        // Logged in, but no licence is granted, so the rights check fails first and no PIN is
        // asked even at rating 18.
        IViewHandler.getInstance().login("anna", "tv4anna");
        Player player = openPlayer(programme("The Long Road", 18));

        assertEquals(Application.getString(TextKey.popupNorightsTitle), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(ShadowDialog.getLatestDialog() instanceof PincodeDialog);
        assertEquals(PlayerStep.rightsCheck, player.state);
    }

    @Test
    public void aChannelWithNoProgrammeOnNowPlays() throws Exception {
        subscribed("anna");
        // three hours on: Lormeno One's last programme of the day has ended
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 3 * 3600000L);
        // channel(0) plays the channel itself rather than one of its programmes.
        Player player = openPlayer(channel(0));
        surfaceShown(player);
        assertTrue(engine(player).isPlaying());
    }

    @Test
    public void theVolumeBarSetsTheVolume() throws Exception {
        Player player = openPlayer(programme("The Long Road", 0));
        player.findViewById(R.id.page_btn_volume).performClick();
        idle();
        View bar = player.findViewById(R.id.page_volumebar_progress);
        // A touch a quarter of the bar's height from the top sets 75 percent of the maximum,
        // worked in integers: with a maximum of 15, 15 * 75 / 100 = 11.
        touch(bar, bar.getWidth() / 2, bar.getHeight() / 4);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 75 / 100, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aTouchBelowTheVolumeBarTurnsTheVolumeDownToZero() throws Exception {
        Player player = openPlayer(programme("The Long Road", 0));
        player.findViewById(R.id.page_btn_volume).performClick();
        idle();
        View bar = player.findViewById(R.id.page_volumebar_progress);
        // Twice the bar's height lies below the bar, and the volume stops at 0.
        touch(bar, bar.getWidth() / 2, bar.getHeight() * 2);
        assertEquals(0, player.volumeSeekBar.getVolume());
    }

    @Test
    public void aGrantedChannelPlaysTheStreamUrlAsTheSettingsRewriteIt() throws Exception {
        subscribed("anna");
        // $1 keeps the captured part of the path, and the escaped dollars keep $PRIVATESERVERDATA$
        // literal in the replacement; the player then fills that token from
        // nagra.contentauthorized. So /streams/one.m3u8 becomes /live/one.m3u8?products=PR-BASIC|
        // for a user granted PR-BASIC.
        config("url.post.regex", "/streams/(.*)");
        config("url.post.replace", "/live/$1?products=\\$PRIVATESERVERDATA\\$");
        config("nagra.contentauthorized", "$PRODUCTIDS$");
        Player player = openPlayer(channel(0));
        surfaceShown(player);

        // dataSourceUrl is private to the engine and is read by reflection.
        assertEquals(ScreenJobs.server.url() + "/live/one.m3u8?products=PR-BASIC|", ReflectionHelpers.getField(engine(player), "dataSourceUrl"));
        assertTrue(engine(player).isPlaying());
        // While playing, the play button is hidden, stop is shown, and the black overlay is
        // detached from the layout.
        assertEquals(View.INVISIBLE, player.playButton.getVisibility());
        assertEquals(View.VISIBLE, player.stopButton.getVisibility());
        assertNull(player.blackScreen.getParent());

        // Stop releases the engine, so engine() returns null; surfaceGone then reports the old
        // surface removed, so the next play gets a fresh one.
        player.stopButton.performClick();
        assertNull(engine(player));
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        surfaceGone();
        player.playButton.performClick();
        surfaceShown(player);
        assertTrue(engine(player).isPlaying());
    }

    @Test
    public void theChannelListAFlingAndAnotherServiceListZapThroughTheChecks() throws Exception {
        subscribed("anna");
        Player player = openPlayer(channel(0));
        surfaceShown(player);
        ScreenJobs.draw(player);
        // Tapping the second row of the channel list zaps; zappedTo reads the channel back from
        // the intent the player started.
        player.channelList.getChildAt(1).performClick();
        assertEquals("Lormeno Two", zappedTo(player));

        long now = SystemClock.uptimeMillis();
        // An upward drag of 200 pixels within 20 ms makes a fling. The first zap's intent was only
        // read, never launched, so this player still holds the first channel and the fling again
        // asks for the second; playback stops meanwhile.
        player.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        player.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        player.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 100, 200, 0));
        assertEquals("Lormeno Two", zappedTo(player));
        assertFalse(player.videoView.isPlaying());
        surfaceGone();

        // the service list popup needs fServiceLists, which the never-served module licence leaves off:
        // the list is chosen as the popup's listener would
        ContentReference lists = new ContentReference("zw:channelcatalogs");
        // The second catalog of zw:channelcatalogs is passed straight to the listener, as the
        // popup would pass it.
        new PlayerListener(player).onChannelSelected((Catalog) HandlerRegistry.getInstance().getContentInterfaces(lists)[0].getItems(lists).get(1));
        idle();
        surfaceShown(player);
        // The radio list switches the mode to radio, and its unsubscribed channel ends at an alert
        // with no engine created.
        assertEquals(PlaybackType.radio, player.mode);
        assertEquals("Radio Lormeno is not part of your subscription.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(engine(player));
    }

    @Test
    public void aPastProgrammeWatchedFromItsDayColumnsPlaysAgainAndTheControlsDoTheirJobs() throws Exception {
        subscribed("anna");
        Player player = watchInDayColumns("Morning News");
        assertEquals(PlaybackType.tv_catchup, player.mode);
        surfaceShown(player);
        // Pause stops the engine and shows the play button; play starts it again.
        player.findViewById(R.id.page_btn_pause).performClick();
        idle();
        assertFalse(engine(player).isPlaying());
        assertEquals(View.VISIBLE, player.playButton.getVisibility());
        player.findViewById(R.id.page_btn_play).performClick();
        idle();
        assertTrue(engine(player).isPlaying());
        View bar = player.findViewById(R.id.page_playbackbar_progress);
        // A touch a quarter of the way along the bar seeks to 900000 ms, so the programme here
        // spans 4 * 900000 = 3600000 ms, one hour; the tolerance is 5 s.
        touch(bar, bar.getWidth() / 4, bar.getHeight() / 2);
        assertEquals(900000, player.videoView.getCurrentPosition(), 5000);

        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // The expected value is worked left to right in integers: with a maximum of 15, 3 * 100 /
        // 15 = 20, times 100 = 2000.
        assertEquals(3 * 100 / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100, player.volumeSeekBar.getVolume());

        // Six idle seconds hide the title bar and the playback bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.INVISIBLE, player.titleBar.getVisibility());
        assertEquals(View.INVISIBLE, player.playbackBar.getVisibility());
        long now = SystemClock.uptimeMillis();
        // Two taps 100 ms apart at the same point make a double tap, after which the engine's
        // displayMode reads 2.
        for (int tap = 0; tap < 2; tap++) {
            player.dispatchTouchEvent(MotionEvent.obtain(now, now + tap * 100, MotionEvent.ACTION_DOWN, 250, 300, 0));
            player.dispatchTouchEvent(MotionEvent.obtain(now, now + tap * 100 + 50, MotionEvent.ACTION_UP, 250, 300, 0));
        }
        assertEquals(2, (int) ReflectionHelpers.getField(engine(player), "displayMode"));
        now = SystemClock.uptimeMillis();
        // A single tap followed by one idle second brings both bars back.
        player.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 250, 300, 0));
        player.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 250, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, player.titleBar.getVisibility());
        assertEquals(View.VISIBLE, player.playbackBar.getVisibility());

        // back to live: the channel's own row in the channel list
        ScreenJobs.draw(player);
        player.channelList.getChildAt(0).performClick();
        assertEquals("Lormeno One", zappedTo(player));
    }

    @Test
    public void eachTrackChoiceKeepsTheOtherKindsAndTheMenuMarksWhatPlays() throws Exception {
        // Audio tracks eng and nld, one subtitle track nld; the menu lists them as Audio English,
        // Audio nld, Subtitles nld, No subtitles, which is what indexes 1 to 3 below pick.
        ShadowLVMediaPlayer.setTracks(new String[] {"eng", "nld"}, new String[] {"nld"});
        subscribed("anna");
        Player player = openPlayer(channel(0));
        surfaceShown(player);
        // chooseTrack returns the same Player, since the new intent is delivered to it; the
        // reassignment only keeps the variable current.
        player = chooseTrack(player, 1);
        assertEquals("nld", ReflectionHelpers.getField(engine(player), "currentAudioTrack"));
        // Choosing the subtitle keeps the audio on nld, and the check marks show both choices.
        player = chooseTrack(player, 2);
        assertEquals("nld", ReflectionHelpers.getField(engine(player), "currentAudioTrack"));
        assertEquals(Arrays.asList("Audio: English", "Audio: nld \u2713", "Subtitles: nld \u2713", "Subtitles: No subtitles"), trackMenu(player));
        // Turning subtitles off keeps nld audio and moves the mark to No subtitles.
        player = chooseTrack(player, 3);
        assertEquals(Arrays.asList("Audio: English", "Audio: nld \u2713", "Subtitles: nld", "Subtitles: No subtitles \u2713"), trackMenu(player));
    }

    @Test
    public void aWrongPinIsRefusedTheRightOnePlaysAndThreeWrongOnesLockIt() throws Exception {
        // Night Train, rated 18 in the operator export (Films) and where the search finds it; a search result is
        // entitled by its own id
        ScreenJobs.server.grantLicence("PR-MOVIES");
        ScreenJobs.server.grantLicence("AS-NIGHT-TRAIN");
        IViewHandler.getInstance().login("ben", "tv4ben");
        // Opened from the Films page, the rated film stops at the PIN dialog in
        // parentalRatingCheck; this player is then finished unused.
        Player player = tap(filmDetail("Night Train"), "Watch");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PincodeDialog);
        assertEquals(PlayerStep.parentalRatingCheck, player.state);
        player.finish();

        player = fromSearchedDetail("night", "Watch");
        // A wrong PIN shows the incorrect-PIN toast and leaves the checks where they were.
        enterPin("1111");
        assertEquals(Application.getString(TextKey.popupPincodeErrIncorrectPin), ShadowToast.getTextOfLatestToast());
        assertEquals(PlayerStep.parentalRatingCheck, player.state);
        // The right PIN lets playback start once the surface is shown.
        enterPin("1234");
        surfaceShown(player);
        assertTrue(engine(player).isPlaying());
        player.finish();

        // played once, it holds a bookmark
        fromSearchedDetail("night", "Resume");
        // Three wrong PINs in a row lock PIN entry, which an alert reports.
        enterPin("1111");
        enterPin("2222");
        enterPin("3333");
        assertEquals(Application.getString(TextKey.popupPincodeErrLocked), message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void anAssetResumesAtItsBookmarkAndSavesItOnLeaving() throws Exception {
        IViewHandler.getInstance().login("anna", "tv4anna");
        // Index 3 of the Films catalog is the asset used here; its bookmark store is looked up by
        // the asset's URI and must be the IViewHandler.
        NavigationCursor cursor = new NavigationCursor(playerScreen(), ScreenJobs.child(ScreenJobs.home(), "Films"));
        cursor.push(3);
        Asset trailer = (Asset) cursor.getLeafNode();
        BookmarkStore bookmarks = HandlerRegistry.getInstance().getBookmarkInterfaces(trailer.getUri())[0];
        assertTrue(bookmarks instanceof IViewHandler);
        bookmarks.setBookmark(trailer, 60000);
        // RESUME starts at the 60000 ms bookmark, within a 5 s tolerance.
        Player player = openPlayer(cursor, ActionType.RESUME);
        surfaceShown(player);
        assertEquals(60000, player.videoView.getCurrentPosition(), 5000);

        // After ten seconds of play, pausing the activity saves the position as the bookmark,
        // checked within 2 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int position = player.videoView.getCurrentPosition();
        opened.pause();
        idle();
        assertEquals(position, bookmarks.getBookmark(trailer), 2000);
    }

    @Test
    public void anUnpaidFilmsDetailOffersToRentOrSubscribeAndThePlayerAnswersNoRights() throws Exception {
        IViewHandler.getInstance().login("anna", "tv4anna");
        // The detail's button offers renting or subscribing, and tapping it only explains where
        // that is done.
        TextView offer = (TextView) filmDetail("The Harbour").findViewById(R.id.item_button);
        assertEquals("Rent or subscribe", offer.getText().toString());
        offer.performClick();
        assertEquals("Films are rented and subscriptions taken on the web, in My Lormeno.", message(ShadowAlertDialog.getLatestAlertDialog()));

        // Index 0 of Films is the same film; played without its licence, the checks stop at
        // rightsCheck with the rent message.
        NavigationCursor harbour = new NavigationCursor(playerScreen(), ScreenJobs.child(ScreenJobs.home(), "Films"));
        harbour.push(0);
        Player player = openPlayer(harbour);
        assertEquals("Rent The Harbour or subscribe to watch it.", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(PlayerStep.rightsCheck, player.state);
    }

    @Test
    public void aFilmLeftMidwayResumesThereFromContinueWatchingAfterANewStart() throws Exception {
        ShadowLVMediaPlayer.duration = 6000000; // The Harbour's stream: 100 minutes
        ScreenJobs.server.grantLicence("PR-MOVIES");
        IViewHandler.getInstance().login("anna", "tv4anna");
        Player player = fromFilmDetail("Watch");
        surfaceShown(player);
        assertEquals(PlaybackType.vod, player.mode);
        assertTrue(engine(player).isPlaying());
        // the bar seeks through the film's length, which it takes at the player's next check
        idle();
        View bar = player.findViewById(R.id.page_playbackbar_progress);
        // A quarter of the 6000000 ms length is 1500000 ms.
        touch(bar, bar.getWidth() / 4, bar.getHeight() / 2);
        assertEquals(1500000, player.videoView.getCurrentPosition(), 5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        int position = player.videoView.getCurrentPosition();
        // Pausing saves the position; after the restart the resume must land within 2 s of it.
        opened.pause();
        idle();

        // the app started again: the bookmark is the backend's
        ScreenJobs.restart();
        IViewHandler.getInstance().login("anna", "tv4anna");
        MatrixScreen start = ScreenJobs.openStartScreen(MatrixScreen.class);
        ScreenJobs.tile(start, "Continue watching").performClick();
        MatrixScreen page = ScreenJobs.follow(start, MatrixScreen.class);
        ScreenJobs.tile(page, "The Harbour").performClick();
        DetailScreen detail = ScreenJobs.follow(page, DetailScreen.class);
        ScreenJobs.draw(detail);
        // The detail's line includes the film's 100-minute length.
        assertTrue(ScreenJobs.texts(detail.findViewById(R.id.content_items)).toString().contains("2021 // BE // 100 min"));
        player = tap(detail, "Resume");
        surfaceShown(player);
        assertEquals(position, player.videoView.getCurrentPosition(), 2000);
    }

    @Test
    public void playAllOnTheFilmsListTheVodTablesMarkGoesOnToTheNextFilmWhenOneEnds() throws Exception {
        // the VOD catalogue's catalogs from the guide tables, which mark the films list selected; the operator export marks none
        config("MediaInterface[zw:assetcatalogs]", "GuideCompilerHandler");
        ReflectionHelpers.setStaticField(HandlerRegistry.class, "instance", null); // the registry takes the routing anew
        ScreenJobs.server.grantLicence("PR-MOVIES");
        IViewHandler.getInstance().login("ben", "tv4ben");
        MatrixScreen start = ScreenJobs.openStartScreen(MatrixScreen.class);
        ScreenJobs.tile(start, "Films").findViewById(R.id.item_action).performClick();
        assertTrue(StartHost.texts(start), StartHost.texts(start).endsWith("dialog: | Films | Watch | Play all | Cancel"));
        ((ViewGroup) StartHost.dialog().findViewById(R.id.d_action_menu_list)).getChildAt(1).performClick(); // Play all
        Intent play = shadowOf(start).getNextStartedActivity();
        shadowOf(start).clearNextStartedActivities(); // the host opens what starts from here on
        // StartHost launches the Play all intent and, through step, the activities started after
        // it.
        StartHost host = new StartHost();
        Player player = (Player) host.launch(play);
        idle();
        surfaceShown(player);
        assertEquals("The Harbour", player.playbackContext.getLeafNode().getTitle());
        assertTrue(engine(player).isPlaying());

        ((ShadowLVMediaPlayer) Shadow.extract(engine(player))).reportCompletion();
        host.step();
        surfaceGone(); // the stop took The Harbour's surface off the screen
        idle();
        // the same Player plays it (its launch mode reuses the instance on top)
        assertSame(player, host.top());
        assertEquals("Night Train", player.playbackContext.getLeafNode().getTitle());
        enterPin("1234"); // rated 18: ben's master PIN
        surfaceShown(player);
        assertTrue(engine(player).isPlaying());
    }

    @Test
    public void theEnginesErrorShowsTheOperatorsMessage() throws Exception {
        subscribed("anna");
        Player player = openPlayer(channel(0));
        surfaceShown(player);
        ((ShadowLVMediaPlayer) Shadow.extract(engine(player))).reportError(1, -1004);
        idle();
        assertEquals("The programme cannot be played (player:android_1_fffffc14).", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void onARootedDeviceThePlayerWarns() throws Exception {
        // With the rooted flag set, the player warns and creates no engine.
        ShadowLVMediaPlayer.rooted = true;
        subscribed("anna");
        Player player = openPlayer(channel(0));
        surfaceShown(player);
        assertEquals(Application.getString(TextKey.androidErrRooted), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertNull(engine(player));
    }

    @Test
    public void whenTheWifiIsLostWhilePlayingThePlayerAsksBeforeUsingTheMobileNetwork() throws Exception {
        subscribed("anna");
        // lastNetworkType is static, so it is cleared here; the first broadcast then sees Wi-Fi
        // and the second the mobile network, and that change brings the cellular prompt and the
        // state wifiCheck1.
        Player.lastNetworkType = -1;
        Player player = openPlayer(channel(0));
        surfaceShown(player);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();

        assertEquals(Application.getString(TextKey.popupCellularDisabledDesc), message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals(PlayerStep.wifiCheck1, player.state);
    }

    /**
     * A cursor on Lormeno One's programme with this title in the operator's live events ("Morning News" ended,
     * "The Long Road" is on now), given an age rating.
     */
    private static NavigationCursor programme(String title, int rating) {
        // Uses the "TV channels" catalog under home; its first child must be the first channel.
        Catalog tv = ScreenJobs.child(ScreenJobs.home(), "TV channels");
        Channel one = (Channel) tv.loadChildren().get(0);
        assertEquals("Lormeno One", one.getTitle());
        NavigationCursor cursor = new NavigationCursor(playerScreen(), tv);
        // push(0) selects the channel and push(i) the event at the index the loop found, so the
        // cursor ends on that programme.
        cursor.push(0);
        for (int i = 0; i < one.loadChildren().size(); i++) {
            Event programme = (Event) one.loadChildren().get(i);
            if (programme.getTitle().equals(title)) {
                // The rating is set on the loaded Event through setIndex before the cursor is
                // pushed onto it.
                programme.setIndex(rating);
                cursor.push(i);
                return cursor;
            }
        }
        throw new AssertionError(title);
    }

    /** The film's detail, as a tap on its tile of Menu › Films, which shows its "+", opens it. */
    private static DetailScreen filmDetail(String title) throws Exception {
        MatrixScreen films = ScreenJobs.open(ScreenJobs.menuAction("Films"), null, MatrixScreen.class);
        View tile = ScreenJobs.tile(films, title);
        // The tile must show its action "+" before it is tapped.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.item_action).getVisibility());
        tile.performClick();
        DetailScreen detail = ScreenJobs.follow(films, DetailScreen.class);
        ScreenJobs.draw(detail);
        return detail;
    }

    /** Taps the button of The Harbour's detail, which must read label, and lets the player's checks run. */
    private static Player fromFilmDetail(String label) throws Exception {
        return tap(filmDetail("The Harbour"), label);
    }

    /** Searches for the word from the Films page and taps the button of the first result's detail, which must read label. */
    private static Player fromSearchedDetail(String word, String label) throws Exception {
        MatrixScreen films = ScreenJobs.open(ScreenJobs.menuAction("Films"), null, MatrixScreen.class);
        // The search dialog is built directly on the Films page; IME_ACTION_SEARCH runs the
        // search, and the results open as a new MatrixScreen.
        SearchDialog search = new SearchDialog(films);
        search.trackScreen("Searchbutton");
        TextView box = (TextView) search.findViewById(R.id.d_popover_search);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ScreenJobs.settle();
        MatrixScreen results = ScreenJobs.follow(films, MatrixScreen.class);
        ScreenJobs.draw(results);
        ((View) results.findViewById(R.id.item_title).getParent()).performClick();
        DetailScreen detail = ScreenJobs.follow(results, DetailScreen.class);
        ScreenJobs.draw(detail);
        return tap(detail, label);
    }

    /** Taps the button of the card of the item the detail was opened on, which must read label. */
    private static Player tap(DetailScreen detail, String label) throws Exception {
        // Looks for the card whose item equals the detail's leaf node; the last match wins, and
        // with no match button stays null and getText throws.
        ViewGroup cards = (ViewGroup) detail.findViewById(R.id.content_items);
        TextView button = null;
        for (int i = 0; i < cards.getChildCount(); i++) {
            if (cards.getChildAt(i) instanceof DetailedItemView
                    && ((DetailedItemView) cards.getChildAt(i)).getItem().equals(detail.getScreenState().getLeafNode())) {
                button = (TextView) cards.getChildAt(i).findViewById(R.id.item_button);
            }
        }
        assertEquals(label, button.getText().toString());
        button.performClick();
        // The player is built from the intent the detail started and given window focus so its
        // checks run; opened keeps the controller for pause and newIntent later.
        opened = Robolectric.buildActivity(Player.class, shadowOf(detail).getNextStartedActivity()).setup().windowFocusChanged(true);
        idle();
        return opened.get();
    }

    /**
     * The options' Watch on a past programme, run on the programme's row in Lormeno One's day columns, reached from
     * the TV menu's channel grid: the row offers it only with the catch-up licence, never served, so it runs behind
     * that check.
     */
    private static Player watchInDayColumns(String programme) throws Exception {
        // The first cell of the channel grid opens that channel's column detail, where
        // ColumnDetailTest.row finds the programme's row.
        ChannelOverview channels = ScreenJobs.open(ScreenJobs.menuAction("TV"), null, ChannelOverview.class);
        ScreenJobs.draw(channels);
        ((GridView) channels.findViewById(R.id.page_gridview)).getChildAt(0).performClick();
        ColumnDetail detail = ScreenJobs.follow(channels, ColumnDetail.class);
        ScreenJobs.draw(detail);
        NavigationCursor row = ((ColumnEventView) ColumnDetailTest.row(detail.findViewById(R.id.content), programme)).navigationCursor;
        // Every selected popup button of the row's section whose action targets PASTEVENT is run
        // with the row's cursor.
        for (PopupButton button : row.getSection().getSelectedItems()) {
            if (button.getAction().getContextType() == ItemType.PASTEVENT) {
                button.getAction().execute(row, new Trigger(TriggerType.ui, "test"), null);
            }
        }
        opened = Robolectric.buildActivity(Player.class, shadowOf(detail).getNextStartedActivity()).setup().windowFocusChanged(true);
        idle();
        return opened.get();
    }

    /** A cursor on the TV channel at index, as the channel grid plays it. */
    private static NavigationCursor channel(int index) {
        // Pushes only the channel index, so the cursor ends on the channel and not on a programme.
        NavigationCursor cursor = new NavigationCursor(playerScreen(), ScreenJobs.child(ScreenJobs.home(), "TV channels"));
        cursor.push(index);
        return cursor;
    }

    /** The operator's "Player" screen. */
    private static ScreenInfo playerScreen() {
        // Takes the first guide item whose screen class is "Player".
        for (ScreenInfo screen : UserSession.getInstance().getCustomer().getGuideItems()) {
            if ("Player".equals(screen.getScreenClass())) {
                return screen;
            }
        }
        throw new AssertionError("no Player screen");
    }

    /** Sets a value of twintv.cfg for this test. */
    private static void config(String key, String value) throws Exception {
        ScreenJobs.config().setProperty(key, value);
    }

    /** The stand-in engine the video view plays through. */
    private static LVMediaPlayer engine(Player player) {
        // Reads the video view's private mediaPlayer; tests treat null as no engine held, after
        // stop or a refused start.
        return (LVMediaPlayer) ReflectionHelpers.getField(player.videoView, "mediaPlayer");
    }

    /** The user logged in, with Basic TV (Lormeno One and Two) granted by the stand-in. */
    private static void subscribed(String user) {
        // Grants PR-BASIC before logging in; the password is "tv4" followed by the user name.
        ScreenJobs.server.grantLicence("PR-BASIC");
        IViewHandler.getInstance().login(user, "tv4" + user);
    }

    /** The channel of the player that the activity asked for. */
    private static String zappedTo(Activity from) throws Exception {
        idle();
        // idle first so the zap's intent has been started; takeActionCallback turns that intent
        // back into the cursor it carries.
        return TwinTVBaseActivity.takeActionCallback(shadowOf(from).getNextStartedActivity(), null).getLeafNode().getTitle();
    }

    /** The texts of the player's track menu, one an entry. */
    private static List<String> trackMenu(Player player) throws Exception {
        // Opens the action menu and returns the texts of its list, one entry each.
        player.findViewById(R.id.page_btn_actionmenu).performClick();
        return ScreenJobs.texts(ShadowDialog.getLatestDialog().findViewById(R.id.d_action_menu_list));
    }

    /** Chooses the track menu's entry at index, and plays in the same player, which takes the intent (launch mode singleTop). */
    private static Player chooseTrack(Player player, int index) throws Exception {
        player.findViewById(R.id.page_btn_actionmenu).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.d_action_menu_list)).getChildAt(index).performClick();
        // The chosen entry's intent goes back to the same activity through pause, newIntent and
        // resume; the old surface is then reported gone and the new one shown.
        opened.pause().newIntent(shadowOf(player).getNextStartedActivity()).resume();
        surfaceGone();
        idle();
        surfaceShown(player);
        return player;
    }

    /** Types the PIN into the PIN dialog and presses OK. */
    private static void enterPin(String pin) throws Exception {
        PincodeDialog dialog = (PincodeDialog) ShadowDialog.getLatestDialog();
        for (char digit : pin.toCharArray()) {
            // Each digit's key is found by the resource name d_pincode_ followed by the digit, so
            // pin may hold only the digits 0 to 9.
            dialog.findViewById(dialog.getContext().getResources().getIdentifier("d_pincode_" + digit, "id", dialog.getContext().getPackageName())).performClick();
        }
        dialog.findViewById(R.id.d_pincode_ok).performClick();
        idle();
    }

    /** Plays the cursor's item the way a PLAY action does, and lets the start-up checks run. */
    private static Player openPlayer(NavigationCursor cursor) throws Exception {
        return openPlayer(cursor, ActionType.PLAY);
    }

    /**
     * The action's screen is the cursor's section; the current activity is taken before execute,
     * because the Player intent is read from it afterwards.
     */
    private static Player openPlayer(NavigationCursor cursor, ActionType type) throws Exception {
        Action play = new Action("Play", null, type, false);
        play.setScreen(cursor.getSection());
        Activity from = AndroidUtilities.getActivity();
        play.execute(cursor, new Trigger(TriggerType.ui, "test"), null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The window gaining focus starts the checks, as on a device.
        opened = Robolectric.buildActivity(Player.class, intent).setup().windowFocusChanged(true);
        idle();
        return opened.get();
    }

    /** Lets the tasks finish and the main looper run what they post. */
    private static void idle() throws Exception {
        // 40 rounds of 25 ms of looper time plus 25 ms of real sleep, about one second of each, so
        // both delayed posts and background threads get to finish.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /** The video surface shown last has left the screen, as the platform reports it. */
    private static void surfaceGone() {
        // Uses the surface saved by surfaceShown, so that must have run first; every callback on
        // the inner SurfaceView's holder gets surfaceDestroyed.
        SurfaceView lifecycle = ReflectionHelpers.getField(shown, "surfaceView");
        for (SurfaceHolder.Callback callback : shadowOf(lifecycle).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(shown.getHolder());
        }
    }

    /** The video surface appears on screen, as the platform reports it. */
    private static void surfaceShown(Player player) throws Exception {
        // Each LVSurfaceView child has its first child's holder callbacks told surfaceCreated;
        // shown keeps the last one found.
        for (int i = 0; i < player.videoView.getChildCount(); i++) {
            if (player.videoView.getChildAt(i) instanceof LVSurfaceView) {
                shown = (LVSurfaceView) player.videoView.getChildAt(i);
                for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) shown.getChildAt(0)).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(shown.getHolder());
                }
            }
        }
        idle();
    }

    /** A finger put down and lifted at x, y of the view. */
    private static void touch(View view, int x, int y) throws Exception {
        // Down and up 50 ms apart at the same point, in the view's own coordinates, then idle so
        // the result applies.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Connects the device through a network of the type, or none when -1. */
    private static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) AndroidUtilities.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network; any other type is reported as connected.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String message(AlertDialog dialog) {
        // The text of the given alert's message, as its shadow recorded it.
        return shadowOf(dialog).getMessage().toString();
    }
}
