/*
 * Tests that LVMediaPlayer refuses to prepare when the service status preference is "off", and
 * that a blocking prepare() returns even when the prepared callback arrives before the calling
 * thread has begun to wait. Each test builds an Activity in setUp. The player's work posts back to
 * the main looper, so each test runs that looper by hand in timed loops. The test class itself is
 * the prepared and error listener, and it records what happens in prepared and error for the
 * assertions.
 */
package com.drataza.lvmediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drataza.LVSurfaceView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Drives LVMediaPlayer the way TwinTVVideoView does, on the stand-in engine.
 */
@RunWith(RobolectricTestRunner.class)
public class LVMediaPlayerTest implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
    private Activity activity;
    private LVMediaPlayer mediaPlayer;
    /**
     * Set only by onPrepared, and never reset within a test.
     */
    private boolean prepared;
    /**
     * The what code of the latest onError call; it stays 0 if none arrives.
     */
    private int error;

    @Before
    public void setUp() {
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void serviceStatusOffRefusesToPrepare() throws Exception {
        // With the status stored as "off" in the default shared preferences, the player must
        // report MEDIA_ERROR_SD_ACTIVATED through onError and never call onPrepared.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(ServiceStatusManager.ATTR_STATUS, "off").commit();
        play("http://127.0.0.1/live/channel1.m3u8");
        assertEquals(LVMediaPlayer.MEDIA_ERROR_SD_ACTIVATED, error);
        assertFalse(prepared);
    }

    @Test
    public void prepareReturnsWhenTheEngineIsPreparedBeforeTheCallerWaits() throws Exception {
        mediaPlayer = new LVMediaPlayer(activity.getApplicationContext());
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setDataSource(activity, Uri.parse("http://127.0.0.1/live/channel1.m3u8"));
        // prepare() runs on its own thread so that this thread can hold prepareLock and keep the
        // caller from reaching its wait. The thread is a daemon so that a stuck caller does not
        // keep the JVM alive.
        Thread caller = new Thread(new Runnable() {
            public void run() {
                mediaPlayer.prepare();
            }
        });
        caller.setDaemon(true);
        // The engine answers while the caller is still on its way to the wait.
        synchronized (mediaPlayer.prepareLock) {
            caller.start();
            // BLOCKED means the caller is waiting to enter a monitor. While this thread holds
            // prepareLock, the caller cannot get past it.
            while (caller.getState() != Thread.State.BLOCKED) {
                Thread.sleep(5);
            }
            // Up to 100 rounds of 10 ms, about 1 s, in which the prepared callback is delivered
            // while the caller is still held back.
            for (int i = 0; i < 100 && !prepared; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
        // Once the lock is released, up to 300 rounds of 10 ms, about 3 s, give prepare() time to
        // see that the player is already prepared and return.
        for (int i = 0; i < 300 && caller.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Liveness is read before the interrupt, so an interrupt that wakes a stuck wait cannot
        // turn a failure into a pass.
        boolean waiting = caller.isAlive();
        caller.interrupt();
        assertFalse("prepare() still waits", waiting);
    }

    /** A video surface on screen whose surfaceCreated creates and prepares the player, as TwinTVVideoView's does. */
    private void play(final String url) throws Exception {
        final LVSurfaceView videoSurface = new LVSurfaceView(activity, null);
        activity.setContentView(videoSurface);
        videoSurface.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceCreated(SurfaceHolder holder) {
                mediaPlayer = new LVMediaPlayer(activity.getApplicationContext());
                mediaPlayer.setHttpStreamingTypicalBitrate(1400000);
                mediaPlayer.setOnPreparedListener(LVMediaPlayerTest.this);
                mediaPlayer.setOnErrorListener(LVMediaPlayerTest.this);
                mediaPlayer.setHttpStreamingEventPlaylistEnabled(false);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.forceMultithreadDecoding(true);
                try {
                    mediaPlayer.setDataSource(activity, Uri.parse(url));
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                mediaPlayer.setVideoView(videoSurface);
                mediaPlayer.prepareAsync();
            }

            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // surfaceCreated is called by hand on each callback on the fake holder of the view's first
        // child, which is cast to SurfaceView. Each call gets the outer view's holder.
        for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) videoSurface.getChildAt(0)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(videoSurface.getHolder());
        }
        // The codec check and the prepare run on worker threads that post back to the main looper.
        for (int i = 0; i < 300 && !prepared; i++) {
            // In the refusal test prepared never becomes true, so this loop runs all 300 rounds,
            // about 3 s, which leaves time for the error callback to arrive.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        error = what;
        // false tells the player that this listener did not handle the error.
        return false;
    }
}
