/*
 * Plain stand-in for the native playback engine behind LVMediaPlayer's native methods, for
 * Robolectric with com.drataza instrumented (instrumentedPackages=com.drataza). It decodes and
 * shows nothing: prepareAsync reports "prepared" and 100% buffered through the player's own event
 * path, and start/pause/stop/reset/release keep a playing state and a position that runs with the
 * clock while playing (a seek moves it). It reports the stream length and lists the tracks a test
 * gives (none by default), the audio track the player sets selected, refuses to set up on a device a
 * test marks rooted, and reports the errors and the stream's end a test asks for; every other native
 * keeps its default value.
 */
package stubs.drataza;

import android.os.SystemClock;

import com.drataza.lvmediaplayer.LVAudioTrack;
import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.drataza.lvmediaplayer.LVSubtitleTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(LVMediaPlayer.class)
public class ShadowLVMediaPlayer extends ShadowMediaPlayer {
    @RealObject
    private LVMediaPlayer player;
    private Object playerRef;
    private boolean playing;
    private int position;
    private long startedAt;
    private String audioTrack;
    private static String[] audioTracks = {};
    private static String[] subtitleTracks = {};
    /** The stream's length in ms, as the engine reads it from a film's stream (0, a live stream's, by default). */
    public static int duration;
    /** The engine finds the device rooted: it refuses to set up a player, as the real one does. */
    public static boolean rooted;

    /** The stream's audio tracks (the first one selected until the player sets one) and subtitle tracks, by language. */
    public static void setTracks(String[] audio, String[] subtitles) {
        audioTracks = audio;
        subtitleTracks = subtitles;
    }

    /** Back to no length, no tracks and no root: Robolectric does not reset a custom shadow's statics, a test does. */
    public static void reset() {
        setTracks(new String[0], new String[0]);
        duration = 0;
        rooted = false;
    }

    /** The engine reports an error while playing, as its native side does. */
    public void reportError(int what, int extra) {
        postEvent(100, what, extra);
    }

    /** The stream has played to its end, as the engine's native side reports it. */
    public void reportCompletion() {
        postEvent(2, 0, 0);
    }

    @Implementation
    protected void native_setup(Object mediaplayerThis, String appDataDir) {
        if (rooted) {
            throw new IllegalStateException("rooted device");
        }
        playerRef = mediaplayerThis;
        ReflectionHelpers.setField(player, "mNativeContext", 1);
    }

    @Implementation
    protected static String _getSdkVersion() {
        return "5.5-standin";
    }

    @Implementation
    protected void _prepareAsync() {
        postEvent(1, 0, 0);
        postEvent(3, 100, 0);
    }

    private void postEvent(int what, int arg1, int arg2) {
        ReflectionHelpers.callStaticMethod(LVMediaPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, playerRef), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, arg2), ClassParameter.from(Object.class, null));
    }

    @Implementation
    protected void _start() {
        _startAt(position);
    }

    @Implementation
    protected void _startAt(double startPosition) {
        position = (int) startPosition;
        startedAt = SystemClock.uptimeMillis();
        playing = true;
    }

    @Implementation
    protected void _seekTo(int msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void _pause() {
        position = _getCurrentPosition();
        playing = false;
    }

    @Implementation
    protected void _stop() {
        _pause();
    }

    @Implementation
    protected void _reset() {
        playing = false;
        position = 0;
        audioTrack = null;
    }

    @Implementation
    protected void _release() {
        _reset();
    }

    @Implementation
    protected boolean isPlaying() {
        return playing;
    }

    @Implementation
    protected int _getCurrentPosition() {
        return playing ? position + (int) (SystemClock.uptimeMillis() - startedAt) : position;
    }

    @Implementation
    protected int getDuration() {
        return duration;
    }

    @Implementation
    protected Object[] _getAudioTracks() {
        LVAudioTrack[] tracks = new LVAudioTrack[audioTracks.length];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new LVAudioTrack();
            ReflectionHelpers.setField(tracks[i], "name", audioTracks[i]);
            ReflectionHelpers.setField(tracks[i], "language", audioTracks[i]);
            ReflectionHelpers.setField(tracks[i], "selected", audioTrack == null ? i == 0 : audioTrack.equals(audioTracks[i]));
        }
        return tracks;
    }

    @Implementation
    protected int _setAudioTrack(String trackName) {
        audioTrack = trackName;
        return 0;
    }

    @Implementation
    protected Object[] _getSubtitleTracks() {
        LVSubtitleTrack[] tracks = new LVSubtitleTrack[subtitleTracks.length];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = new LVSubtitleTrack();
            ReflectionHelpers.setField(tracks[i], "name", subtitleTracks[i]);
            ReflectionHelpers.setField(tracks[i], "language", subtitleTracks[i]);
            ReflectionHelpers.setField(tracks[i], "subtitleType", 3);
        }
        return tracks;
    }
}
