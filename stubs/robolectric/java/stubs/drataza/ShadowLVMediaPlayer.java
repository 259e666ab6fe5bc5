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

/**
 * Plain stand-in for the native playback engine behind LVMediaPlayer's native methods, for
 * Robolectric with com.drataza instrumented (instrumentedPackages=com.drataza). It decodes and
 * shows nothing: prepareAsync reports "prepared" and 100% buffered through the player's own event
 * path, and start/pause/stop/reset/release keep a playing state and a position that runs with the
 * clock while playing (a seek moves it). No audio or subtitle tracks; every other native keeps its default value.
 */
@Implements(LVMediaPlayer.class)
public class ShadowLVMediaPlayer extends ShadowMediaPlayer {
    @RealObject
    private LVMediaPlayer player;
    private Object playerRef;
    private boolean playing;
    private int position;
    private long startedAt;

    @Implementation
    protected void native_setup(Object mediaplayerThis, String appDataDir) {
        playerRef = mediaplayerThis;
        ReflectionHelpers.setField(player, "mNativeContext", 1);
    }

    @Implementation
    protected static String _getSdkVersion() {
        return "5.5-standin";
    }

    @Implementation
    protected void _prepareAsync() {
        postEvent(1, 0);
        postEvent(3, 100);
    }

    private void postEvent(int what, int arg1) {
        ReflectionHelpers.callStaticMethod(LVMediaPlayer.class, "postEventFromNative",
                ClassParameter.from(Object.class, playerRef), ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1), ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, null));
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
    protected Object[] _getAudioTracks() {
        return new LVAudioTrack[0];
    }

    @Implementation
    protected Object[] _getSubtitleTracks() {
        return new LVSubtitleTrack[0];
    }
}
