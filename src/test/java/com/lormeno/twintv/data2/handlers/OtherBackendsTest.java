/*
 * Runs the household, licensing, logging and media handlers as the ROUTING lines assign them
 * against a BackendServer, checking logins, entitlements, play leases, channel URLs, searches,
 * guide tables and VOD catalogues. setUp loads ROUTING on top of the config, resets both handler
 * classes and recreates IViewHandler, so each test gets its handlers from HandlerRegistry anew;
 * tearDown resets them again and stops ScreenJobs. Helpers fetch the first registered handler for
 * an interface or a reference, and commands() turns the server's request log into the ordered list
 * of command names sent. play() drives a Player activity until its video surface exists, so
 * playback and lease traffic can be observed.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.EpgOverview;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application2.DetailScreen;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ItemType;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.contract.AccountManager;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.PlaybackManager;
import com.lormeno.twintv.data2.model.ContentItem;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.dialogs.SearchDialog;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.items.EpgEventView;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;
import stubs.host.StartHost;

/** The Espial and guide-table jobs under the README's routing config, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtherBackendsTest {

    /** The routing lines of the README, added to twintv.cfg. */
    static final String ROUTING = "HouseholdInterface=EspialHandler\n"
            + "LicensingInterface=EspialHandler\n"
            + "LoggingInterface=EspialHandler\n"
            + "MediaInterface[zw\\:channels/]=GuideCompilerHandler,EspialHandler\n"
            + "MediaInterface[zw\\:events?i]=GuideCompilerHandler\n"
            + "MediaInterface[zw\\:events?keywords]=EspialHandler\n"
            + "MediaInterface[zw\\:items]=EspialHandler\n"
            + "MediaInterface[zw\\:assetcatalogs]=GuideCompilerHandler\n"
            + "MediaInterface[zw\\:products]=GuideCompilerHandler\n"
            + "MediaInterface[zw\\:assets/]=GuideCompilerHandler\n";

    /**
     * Taken from ScreenJobs after startHost; its requests list is the log that commands() reads
     * and that some tests clear.
     */
    private BackendServer server;
    /** The player last opened. */
    private static ActivityController<Player> player;

    @Before
    public void setUp() throws Exception {
        // Starts ScreenJobs together with its host, before the config is extended and the handlers
        // are built from it.
        ScreenJobs.startHost();
        server = ScreenJobs.server;
        ScreenJobs.config().load(new StringReader(ROUTING)); // twintv.cfg plus the routing; stop() has it read again
        // Both handler classes are reset before IViewHandler is created again, so the new instance
        // is built with the config that includes ROUTING.
        EspialHandler.reset();
        GuideCompilerHandler.reset();
        IViewHandler.createInstance();
    }

    @After
    public void tearDown() throws Exception {
        EspialHandler.reset();
        GuideCompilerHandler.reset();
        ScreenJobs.stop();
    }

    private static AccountManager account() {
        // The first household handler in the registry; ROUTING names EspialHandler as the only
        // HouseholdInterface.
        return HandlerRegistry.getInstance().getHouseholdHandlers()[0];
    }

    private static PlaybackManager licensing() {
        // The first licensing handler, under ROUTING EspialHandler as well.
        return HandlerRegistry.getInstance().getLicensingHandlers()[0];
    }

    private static List items(String reference) {
        // The handlers are looked up by the reference itself, so the routing line that matches it
        // decides which handlers are returned, and the first of them answers.
        ContentReference ref = new ContentReference(reference);
        return HandlerRegistry.getInstance().getContentInterfaces(ref)[0].getItems(ref);
    }

    private static Channel channel(String id) {
        // Goes through IViewHandler's static channel lookup and takes the first result, so an id
        // without a channel makes get(0) throw.
        return (Channel) IViewHandler.getStaticChannels(new ContentReference("zw:channels/" + id)).get(0);
    }

    private static List<String> titles(List items) {
        List<String> titles = new ArrayList<>();
        for (Object item : items) {
            titles.add(((Entity) item).getTitle());
        }
        return titles;
    }

    /** The operator's action of the type on the kind of item: an OK action of the navigator or one of its options. */
    private static Action operatorAction(ActionType type, ItemType context) {
        // Gathers the home screen's OK actions from its parent items, then the actions of its
        // option buttons; the first whose action type and context type both match is returned, and
        // no match fails the test naming the pair.
        ScreenInfo navigator = UserSession.getInstance().getCustomer().getHomeScreen();
        List<Action> actions = new ArrayList<>(navigator.getParentItems());
        for (PopupButton button : navigator.getSelectedItems()) {
            actions.add(button.getAction());
        }
        for (Action action : actions) {
            if (action.getActionType() == type && action.getContextType() == context) {
                return action;
            }
        }
        throw new AssertionError(type + " " + context);
    }

    /** A cursor on the channel's programme, once the guide tables have loaded. */
    private static NavigationCursor programme(String channelId, String title) throws Exception {
        // Checks every 50 ms, for at most 10 s, while any event of the channel still has an empty
        // title; after a timeout it goes on to find the programme anyway.
        for (long end = System.currentTimeMillis() + 10000; titles(items("zw:channels/" + channelId + "/events")).contains("")
                && System.currentTimeMillis() < end; Thread.sleep(50)) {
        }
        return ScreenJobs.onEvent(channelId, title);
    }

    /** Runs the action on the cursor and opens the player it starts, on Wi-Fi, its video shown; returns its engine. */
    private static LVMediaPlayer play(Action action, NavigationCursor cursor) throws Exception {
        // Reports a connected Wi-Fi network as the active one through the ConnectivityManager
        // shadow before the action runs.
        ConnectivityManager network = (ConnectivityManager) AndroidUtilities.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity from = AndroidUtilities.getActivity();
        // The action only starts the Player intent, which Robolectric does not launch, so the
        // intent is taken from the current activity's shadow and the Player is built, set up and
        // given window focus by hand.
        action.execute(cursor, new Trigger(TriggerType.ui, "test"), null);
        player = Robolectric.buildActivity(Player.class, shadowOf(from).getNextStartedActivity()).setup().windowFocusChanged(true);
        idle();
        // videoView and mediaPlayer are private fields read by reflection; surfaceCreated is
        // called on each callback registered with the fake holder of every LVSurfaceView child, so
        // the player gets its surface.
        ViewGroup video = ReflectionHelpers.getField(player.get(), "videoView");
        for (int i = 0; i < video.getChildCount(); i++) {
            if (video.getChildAt(i) instanceof LVSurfaceView) {
                LVSurfaceView shown = (LVSurfaceView) video.getChildAt(i);
                for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) shown.getChildAt(0)).getFakeSurfaceHolder().getCallbacks()) {
                    callback.surfaceCreated(shown.getHolder());
                }
            }
        }
        // A second idle lets playback start on the created surface before the engine is returned.
        idle();
        return ReflectionHelpers.getField(video, "mediaPlayer");
    }

    /** Lets the player's checks, which ask the stand-in in turn, run. */
    private static void idle() throws Exception {
        // Forty rounds of 25 ms of main-looper time plus 25 ms of real sleep, about a second of
        // each, so both posted work and threads that query the server get to run.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    private List<String> commands() {
        List<String> commands = new ArrayList<>();
        for (String target : server.requests) {
            // Keeps server commands only: an /espial?cmd= request gives the text after that
            // 12-character prefix up to the first &, so /espial?cmd=tv_get_channel_url&chn=CH-TWO
            // gives tv_get_channel_url, and any /tele2/ path counts as authenticate.
            if (target.startsWith("/espial?cmd=") || target.startsWith("/tele2/")) {
                commands.add(target.startsWith("/tele2/") ? "authenticate" : target.substring(12).split("&")[0]);
            }
        }
        return commands;
    }

    @Test
    public void anEspialLoginRegistersTheDeviceOnceAndTheSilentLoginReusesIt() throws Exception {
        ContentItem household = account().login("anna", "tv4anna");
        assertEquals("anna", household.getAccountName());
        // A first login authenticates, logs in, registers the device and loads the channels, in
        // that order.
        assertEquals(Arrays.asList("authenticate", "login", "act_adm_ottdev_reg", "tv_get_channels"), commands());
        // Cleared so the next list holds only what the login without credentials sends.
        server.requests.clear();
        // It sends login alone, with no new device registration, and its household's account name
        // is the household id rather than the user name.
        assertEquals("HH-ANNA", account().login().getAccountName());
        assertEquals(Arrays.asList("login"), commands());
    }

    @Test
    public void aWrongEspialPasswordFails() {
        try {
            account().login("anna", "wrong");
            fail();
        } catch (ServiceException e) {
            // The failure carries the server's error code as its message, here 1.
            assertEquals("1", e.getMessage());
        }
    }

    @Test
    public void logoutEndsTheSessionAndResetForgetsTheAccountAndTheDevice() throws Exception {
        account().login("ben", "tv4ben");
        account().logout();
        account().resetAccount();
        assertNull(account().getHousehold());
        // Nothing remains after resetAccount; the first four logged commands are the login's, so
        // subList(4, 9) starts at the logout.
        assertNull(account().login());
        // after the logout the stand-in answers 101 (no session): the handler logs in again and repeats the command
        assertEquals(Arrays.asList("logout", "act_adm_verify_enter", "act_adm_ottdev_del", "login", "act_adm_ottdev_del"),
                commands().subList(4, 9));
    }

    @Test
    public void onlyTheGrantedChannelsAreSubscribed() throws Exception {
        // Only PR-BASIC is granted, so CH-ONE comes out entitled and CH-SPORT without a licence.
        server.grantLicence("PR-BASIC");
        account().login("anna", "tv4anna");
        assertSame(EntitlementResult.ok, licensing().isEntitled(channel("CH-ONE")));
        assertSame(EntitlementResult.noLicense, licensing().isEntitled(channel("CH-SPORT")));
    }

    @Test
    public void aChannelGetsItsPlayUrlFromEspial() throws Exception {
        account().login("anna", "tv4anna");
        // a channel as an Espial operator's export has it: without a play URL, so it is lazy-loaded
        Channel two = new Channel("CH-TWO", "two", "Lormeno Two", null, true, false, false, false, false, null);
        // Once the id is set, getLogoUrl gives a stream URL under the server's url(), and the
        // request log shows it was fetched with tv_get_channel_url for this channel.
        two.setId("zw:channels/CH-TWO");
        assertEquals(server.url() + "/streams/two.m3u8", two.getLogoUrl());
        assertTrue(server.requests.contains("/espial?cmd=tv_get_channel_url&chn=CH-TWO"));
    }

    @Test
    public void aPlayLeaseIsTakenRenewedBeforeItExpiresAndCancelledOnStop() throws Exception {
        server.grantLicence("PR-BASIC");
        account().login("anna", "tv4anna");
        Channel one = channel("CH-ONE");
        licensing().startPlayback(one);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50)); // the stand-in's lease lasts 60 s
        // The loop waits at most 5 s of real time for the renewal to show up and does not fail by
        // itself; the assertion after the stop does.
        for (long end = System.currentTimeMillis() + 5000; !commands().contains("tv_play_lease_renew") && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        licensing().stopPlayback(one);
        // Indices 4 to 6 skip the four login commands; the cancel must name the lease the server
        // issued, LEASE-1.
        assertEquals(Arrays.asList("tv_play_lease_new", "tv_play_lease_renew", "tv_play_lease_cancel"), commands().subList(4, 7));
        assertTrue(server.requests.contains("/espial?cmd=tv_play_lease_cancel&lease=LEASE-1"));
    }

    @Test
    public void aSubscribedChannelPlaysWithALeaseCancelledWhenThePlayerStops() throws Exception {
        server.grantLicence("PR-BASIC");
        account().login("anna", "tv4anna");
        // A cursor on the home screen's TV channels node; push(0) selects its first channel.
        NavigationCursor one = new NavigationCursor(null, ScreenJobs.child(ScreenJobs.home(), "TV channels"));
        one.push(0);
        assertTrue(play(operatorAction(ActionType.PLAY, ItemType.TVCHANNEL), one).isPlaying());
        assertTrue(commands().contains("tv_play_lease_new"));
        // Pausing the player activity releases playback, and idle gives the lease cancel time to
        // reach the server.
        player.pause();
        idle();
        assertTrue(server.requests.contains("/espial?cmd=tv_play_lease_cancel&lease=LEASE-1"));
    }

    @Test
    public void aPastProgrammePlaysAgain() throws Exception {
        server.grantLicence("PR-BASIC");
        account().login("anna", "tv4anna");
        // the past programme's Watch needs the catch-up licence, never served: it runs behind that check
        assertTrue(play(operatorAction(ActionType.RESTART, ItemType.PASTEVENT), programme("CH-TWO", "Nature Hour")).isPlaying());
        // mode is a private Player field, and tv_catchup shows the past programme was played back
        // as catch-up.
        assertEquals("tv_catchup", ReflectionHelpers.getField(player.get(), "mode").toString());
    }

    @Test
    public void anEventSearchFindsTheEventsAndTheirChannel() throws Exception {
        account().login("anna", "tv4anna");
        // A keyword search on events goes to the handler that the zw:events?keywords line names,
        // and finds one match.
        List events = items("zw:events?keywords=quiz");
        assertEquals(Arrays.asList("Quiz Night"), titles(events));
        // The found event's description holds the id of its channel.
        assertEquals("CH-TWO", ((Event) events.get(0)).getDescription());
        ContentReference suggestions = new ContentReference("zw:items?keywords=to");
        // Keyword suggestions for items: each of the three titles holds the two letters of the
        // query, in upper or lower case.
        assertEquals(Arrays.asList("City Stories", "Cooking Together", "Top Forty"),
                HandlerRegistry.getInstance().getContentInterfaces(suggestions)[0].getKeywordSuggestions(suggestions));
    }

    @Test
    public void anEspialSearchResultOpensItsDetailWithItsChannel() throws Exception {
        account().login("anna", "tv4anna");
        MatrixScreen home = ScreenJobs.openStartScreen(MatrixScreen.class);
        SearchDialog search = new SearchDialog(home);
        search.trackScreen("Searchbutton");
        ((EditText) search.findViewById(R.id.d_popover_search)).setText("qui");
        // Lets the typed query fetch its suggestions before the list is read.
        ScreenJobs.settle();
        ListView suggestions = (ListView) search.findViewById(R.id.d_popover_list);
        // The clicked row is made from the adapter rather than read from the list's children.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        ScreenJobs.settle();
        MatrixScreen results = ScreenJobs.follow(home, MatrixScreen.class);
        ScreenJobs.draw(results);
        // On failure the assertion message prints every text of the results screen; a result's
        // texts are joined by ' | '.
        assertTrue(StartHost.texts(results), StartHost.texts(results).contains("Quiz Night | Lormeno Two | "));
        ((ViewGroup) results.findViewById(R.id.content_items)).getChildAt(1).performClick();
        DetailScreen detail = ScreenJobs.follow(results, DetailScreen.class);
        ScreenJobs.draw(detail);
        // The detail of the opened result shows the event's channel.
        assertTrue(StartHost.texts(detail), StartHost.texts(detail).contains("Lormeno Two / "));
    }

    @Test
    public void theGuideTablesGiveEveryChannelItsEventsOfTheEpgDays() throws Exception {
        // Fetched again every 50 ms, for at most 10 s, until no title is empty.
        List events = items("zw:channels/CH-ONE/events");
        for (long end = System.currentTimeMillis() + 10000; titles(events).contains("") && System.currentTimeMillis() < end; Thread.sleep(50)) {
            events = items("zw:channels/CH-ONE/events");
        }
        // Then read through the channel's own children, with the fillers between programmes
        // removed.
        events = named(channel("CH-ONE").loadChildren());
        assertEquals(Arrays.asList("Morning News", "The Long Road", "Cooking Together", "Late News"), titles(events));
        Event road = (Event) events.get(1);
        // The Long Road starts on the hour: milliseconds / 3600000 gives whole hours since the
        // epoch, times 3600 gives that hour's start in seconds, so 10:42 gives 10:00.
        assertEquals(System.currentTimeMillis() / 3600000 * 3600, road.getStartTime());
        assertEquals("Two brothers drive across Europe.", road.getSynopsis());
        // the past days (epg.days.offset=-3) with their programmes, each its own length; tomorrow's Garden Club comes
        // only where the last day's table, which ends at 06:00 GMT, holds it, so at some hours and not at others
        List<String> two = new ArrayList<>();
        // Each title is paired with its duration divided by 60, which the expected entries read as
        // minutes, such as Nature Hour 60.
        for (Object e : named(items("zw:channels/CH-TWO/events"))) {
            two.add(((Event) e).getTitle() + " " + ((Event) e).getDuration() / 60);
        }
        assertEquals(Arrays.asList("Bird Cam 120", "Bird Cam 120", "Bird Cam 120", "Nature Hour 60", "Quiz Night 90", "City Stories 60"),
                two.subList(0, 6));
    }

    /** The events other than the stand-in's fillers between the programmes. */
    private static List named(List events) {
        List named = new ArrayList(events);
        // Fillers are told by their title, which equals BackendServer.FILLER.
        named.removeIf(e -> BackendServer.FILLER.equals(((Entity) e).getTitle()));
        return named;
    }

    @Test
    public void aFilmsDetailShowsItsDescriptionFromTheVodItemTable() throws Exception {
        // The Films menu action opens a MatrixScreen, drawn so its tiles exist before the third
        // one is clicked.
        MatrixScreen films = ScreenJobs.open(ScreenJobs.menuAction("Films"), null, MatrixScreen.class);
        ScreenJobs.draw(films);
        ((ViewGroup) films.findViewById(R.id.content_items)).getChildAt(2).performClick();
        DetailScreen detail = ScreenJobs.follow(films, DetailScreen.class);
        ScreenJobs.draw(detail);
        List<String> shown = ScreenJobs.texts(detail.findViewById(R.id.content));
        // The text that follows 2/4 among the detail's texts is the description block: title,
        // length and the description with its own line break.
        assertEquals("Night Train\n\n0 min\n\nSix strangers, one train.\nOne night.\n\n", shown.get(shown.indexOf("2/4") + 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGuideShowsWhatIsOnNowOnceItsTablesHaveLoaded() throws Exception {
        EpgOverview guide = ScreenJobs.open(ScreenJobs.menuAction("Guide"), null, EpgOverview.class);
        // the tables load in the background while the rows ask for their channels' events: a row that misses the
        // content change that follows stays as it is
        List<String> expected = Arrays.asList("The Long Road 60", "Quiz Night 90", "Football Live 120");
        // Redraws until the on-now list matches or 10 s pass; the final assertion then fails with
        // the last reading.
        for (long end = System.currentTimeMillis() + 10000; !onNow(guide).equals(expected) && System.currentTimeMillis() < end; ) {
            ScreenJobs.draw(guide);
        }
        assertEquals(expected, onNow(guide));
    }

    /** The programme of each guide row under the middle of the screen, with its minutes. */
    private static List<String> onNow(EpgOverview guide) {
        List<String> onNow = new ArrayList<>();
        ViewGroup rows = (ViewGroup) guide.findViewById(R.id.page_listview);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r).findViewById(R.id.row_horizontallistview);
            for (int i = 0; i < row.getChildCount(); i++) {
                View v = row.getChildAt(i);
                // A view counts as on now when the screen's horizontal midpoint lies in its [left,
                // right) span, so views that sit side by side never both match.
                if (v.getLeft() <= DisplayUtils.getScreenWidth() / 2 && DisplayUtils.getScreenWidth() / 2 < v.getRight()) {
                    onNow.add(((EpgEventView) v).getEvent().getTitle() + " " + ((EpgEventView) v).getEvent().getDuration() / 60);
                }
            }
        }
        return onNow;
    }

    @Test
    public void aVodProductItsNodesAndItemsComeFromTheTextTables() {
        // The product comes from the tables as a Catalog whose children are its assets.
        List products = items("zw:products/PR-MOVIES");
        assertEquals("Film club", ((Entity) products.get(0)).getTitle());
        List assets = ((Catalog) products.get(0)).getChildren();
        assertEquals(Arrays.asList("The Harbour", "Night Train"), titles(assets));
        // The catalogue node's children give the Films node.
        assertEquals(Arrays.asList("Films"), titles(items("zw:assetcatalogs/CAT-VOD/children")));
        // The first asset's description holds its stream URL under the server's url().
        assertEquals(server.url() + "/streams/harbour.m3u8", ((Asset) assets.get(0)).getDescription());
    }
}
