/*
 * Wraps an LVMediaPlayer in a FrameLayout that owns a video surface and a buffering overlay with a
 * percentage label, and exposes start, stop, pause, resume, seeking, track selection and scaling
 * to callers. Public commands do not touch the player directly; they go onto a pending-action
 * queue that drops redundant entries and runs them in order until a start blocks it. The start
 * action rebuilds the surface, and the surface callback then creates and prepares the player. The
 * player's prepared or error callback unblocks the queue. Player events reach a single
 * TwinTVVideoViewListener.
 */
package com.lormeno.twintv.ui.views.components;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVAudioTrack;
import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.drataza.lvmediaplayer.LVSubtitleTrack;
import com.lormeno.twintv.application.PlaybackType;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.LanguageFormat;
import com.lormeno.twintv.data.core.LanguageUtils;
import com.lormeno.twintv.data.core.LogLevel;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.Track;
import com.lormeno.twintv.data2.model.TrackType;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TwinTVVideoView extends FrameLayout
        implements SurfaceHolder.Callback, LVMediaPlayer.OnBufferingUpdateListener,
        LVMediaPlayer.OnCompletionListener, LVMediaPlayer.OnErrorListener, LVMediaPlayer.OnInfoListener,
        LVMediaPlayer.OnPreparedListener, LVMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Duration cache in the player's units; -1 means not yet read, and startTask resets it so each
     * new stream reads its own duration once it plays.
     */
    int cachedDuration;
    /**
     * Wall-clock time of the first playback start after startTask, returned by getStart; 0 until
     * onPrepared starts playback, and later prepares keep the first value.
     */
    long startTimeMillis;
    String logTag = "NXPVideoView2";
    LVSurfaceView videoSurface = null;
    FrameLayout bufferingLayout = null;
    ProgressBar bufferingIndicator = null;
    TextView bufferingText = null;
    private SurfaceHolder surfaceHolder = null;
    LVMediaPlayer mediaPlayer = null;
    /**
     * Set by onError; the next surfaceCreated that finds no holder releases the old player, builds
     * a new one and clears the flag.
     */
    private boolean hasError;
    /**
     * When true, the player is created with the event playlist option enabled, and onPrepared
     * always goes through startAt, even with a start position of 0.
     */
    private boolean isRestartTv;
    private TwinTVVideoViewListener listener = null;

    private Uri uri = null;
    /**
     * Start position handed to the player's startAt on the next successful prepare, then reset to
     * 0 so later prepares play from the default position.
     */
    private double startAt = 0;

    /**
     * Language of the chosen audio track; set by setActiveTrack or as a side effect of
     * getAudioTracks(true), and applied to the player on the next prepare.
     */
    private String audioTrack;
    private String subtitleTrack;

    boolean paused = false;
    /**
     * Marks that the current prepare already carries the wanted audio track, so onPrepared starts
     * playback instead of looking for the default track again.
     */
    private boolean audioTrackChanged = false;

    boolean queueBlocked = false;

    /**
     * Last bitrate passed to the listener; -1 after each start so the first report always goes
     * through.
     */
    int lastBitrate = -1;

    Runnable stopTask = new Runnable() {

        @Override
        public void run() {

            // Removes the surface and the buffering overlay together; startTask builds both again,
            // so stop followed by start gives a fresh surface and a fresh player.
            removeAllViews();
            if (mediaPlayer != null) {
                mediaPlayer.setScreenOnWhilePlaying(false);
                mediaPlayer.release();
                // Nulling the field lets the next surfaceCreated create a new player instead of
                // reusing the released one.
                mediaPlayer = null;
            }
            paused = false;

        }

    };

    Runnable pauseTask = new Runnable() {

        @Override
        public void run() {

            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            // The flag is set even with no player or a player that was not playing, while isPaused
            // still reports false whenever no player exists.
            paused = true;

        }

    };

    Runnable resumeTask = new Runnable() {

        @Override
        public void run() {

            if (mediaPlayer != null) {
                // Called without checking the player state, so resume also starts a player that
                // was not paused.
                mediaPlayer.start();
            }
            paused = false;

        }

    };

    Runnable startTask = new Runnable() {

        @Override
        public void run() {

            // Per-stream state is reset before the new surface exists, so getDuration returns -1
            // and getStart returns 0 until playback begins.
            cachedDuration = -1;
            startTimeMillis = 0;
            lastBitrate = -1;
            paused = false;
            // This holds back queued actions until the player has prepared, has failed or the new
            // surface is attached. onPrepared, onError and surfaceCreated without a player or with
            // an existing holder clear it.
            queueBlocked = true;

            // force surface recreation by removing the existing surface
            if (videoSurface != null) {
                videoSurface.getHolder().removeCallback(TwinTVVideoView.this);
                removeView(videoSurface);
            }
            // A new surface view brings a new SurfaceHolder and a fresh surfaceCreated callback,
            // which is what triggers player creation and prepare for the uri set in start.
            videoSurface = new LVSurfaceView(getContext(), null);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            p.gravity = Gravity.CENTER;
            addView(videoSurface, p);

            // buffering
            bufferingLayout = new FrameLayout(getContext());
            bufferingIndicator = new ProgressBar(getContext());
            FrameLayout.LayoutParams ip =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            ip.gravity = Gravity.CENTER;
            bufferingIndicator.setLayoutParams(ip);
            bufferingLayout.addView(bufferingIndicator);

            /** Instantiating the buffering text view that will show the
             * Buffering percentage while buffering */
            bufferingText = new ZWTextView(getContext());
            bufferingText.setText("   ");
            FrameLayout.LayoutParams tp =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
            tp.gravity = Gravity.CENTER;
            bufferingText.setLayoutParams(tp);
            bufferingLayout.addView(bufferingText);

            FrameLayout.LayoutParams bp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            bp.gravity = Gravity.CENTER;
            bufferingLayout.setLayoutParams(bp);
            addView(bufferingLayout, bp);

            // The overlay stays visible until onBufferingUpdate reports exactly 100 percent.
            bufferingLayout.setVisibility(View.VISIBLE);

            // The callback is added only after the overlay exists, because createMediaPlayer,
            // reached from surfaceCreated, makes bufferingLayout visible.
            videoSurface.getHolder().addCallback(TwinTVVideoView.this);

        }

    };

    /**
     * Holds the shared stopTask, startTask, pauseTask and resumeTask instances and is guarded by
     * its own monitor; enqueueAction compares entries by identity, which works because each task
     * is a single field instance.
     */
    private List<Runnable> pendingActions = new ArrayList<Runnable>();
    /**
     * Display mode passed to changeDisplayMode; onPrepared sets it to 0 and toggleScaling flips it
     * between 0 and 2.
     */
    private int scalingMode = 2;

    public TwinTVVideoView(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
    }

    /*
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int,
     * int, int)
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (!(Build.VERSION.SDK_INT > 8)) {
            int widthPrev = width;
            // Clearing the low five bits turns a width of 1366 into 1344, so the surface is
            // resized to 1344 by the given height; a width already divisible by 32 leaves the
            // layout untouched.
            width = width & ~0x1f;
            if (widthPrev != width && videoSurface != null) {
                // round the surface width down to a multiple of 32
                ViewGroup.LayoutParams p = videoSurface.getLayoutParams();
                p.height = height;
                p.width = width;
                videoSurface.setLayoutParams(p);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder means no surface is in use, either the first surface after startTask or
        // one after surfaceDestroyed; this path sets up and prepares the player.
        if (this.surfaceHolder == null) {
            this.surfaceHolder = holder;
            if (hasError) {
                // after an error, start over with a new player
                if (this.mediaPlayer != null) {
                    this.mediaPlayer.release();
                }
                this.mediaPlayer = null;
                hasError = false;
            }
            if (this.mediaPlayer == null) {
                createMediaPlayer();
            }
            // createMediaPlayer returns null when the player constructor throws; the queue is
            // unblocked here because no onPrepared or onError will follow.
            if (mediaPlayer == null) {
                Log.e(logTag, "surfaceCreated - ERROR: null LVMediaPlayer ");
                queueBlocked = false;
                runPendingActions();
            } else {
                try {
                    // Reads the uri stored by start and the current audio and subtitle choices, so
                    // setActiveTrack calls made before the surface appears take effect in this
                    // prepare.
                    mediaPlayer.setDataSource(getContext(), uri);
                    mediaPlayer.setVideoView(videoSurface);
                    if (audioTrack != null) {
                        mediaPlayer.setAudioTrack(audioTrack);
                        // The flag tells onPrepared that an audio track was requested, so it skips
                        // the default-track lookup and starts playback.
                        audioTrackChanged = true;
                    }
                    if (subtitleTrack != null) {
                        mediaPlayer.setSubtitleTrack(subtitleTrack, 3);
                    }
                    // The outcome arrives later through onPrepared or onError, and both of them
                    // clear queueBlocked.
                    mediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    // Synchronous setup failures take the same path as player errors; extra 0 has
                    // the hex form "0", so the listener is told.
                    onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                } catch (IOException e) {
                    e.printStackTrace();
                    onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        } else {
            // A holder is already set, so the player is only re-attached to the surface view and
            // the queue is released; nothing is prepared again.
            if (mediaPlayer != null && videoSurface != null) {
                this.surfaceHolder = holder;
                mediaPlayer.setVideoView(videoSurface);
                queueBlocked = false;
                runPendingActions();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            // Detaching the view keeps the player from drawing into a surface that no longer
            // exists; the player itself is kept.
            mediaPlayer.setVideoView(null);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.drataza.lvmediaplayer.LVMediaPlayer.OnInfoListener#onInfo(com.drataza.
     * lvmediaplayer.LVMediaPlayer, int, int)
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case 1000:
                // alternate bitrate changed
                if (listener != null) {
                    int bitrate = mediaPlayer.getHttpStreamingAlternateBitrate();

                    // Repeated reports of the same bitrate are dropped, and the value is read from
                    // the mediaPlayer field rather than from mp.
                    if (bitrate != lastBitrate) {
                        listener.onBitrateChanged(bitrate);
                        lastBitrate = bitrate;
                    }
                }
                break;
            case 2000:
                if (listener != null) {
                    // The listener receives the code and whether extra equals 2001.
                    listener.onInfo(what, extra == 2001);
                }
                break;
        }
        // Every info event is reported as handled, including codes not matched above.
        return true;
    }

    /*
     * (non-Javadoc)
     * @see com.drataza.lvmediaplayer.LVMediaPlayer.OnPreparedListener#onPrepared(com.drataza.
     * lvmediaplayer.LVMediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.getDuration();
        // Every prepare resets scaling to mode 0, undoing an earlier toggleScaling.
        scalingMode = 0;
        mediaPlayer.changeDisplayMode(scalingMode);
        // Playback starts only when the requested audio track is already loaded or no different
        // default track is found; otherwise selectDefaultAudioTrack has reset and re-prepared the
        // player, and the next onPrepared, with audioTrackChanged set, starts it.
        if (audioTrackChanged || !selectDefaultAudioTrack()) {
            // With restart enabled, the start goes through startAt even when the position is 0.
            if (startAt > 0 || this.isRestartTv) {
                mediaPlayer.startAt(startAt);
            } else {
                mediaPlayer.start();
            }
            if (startTimeMillis == 0) {
                startTimeMillis = System.currentTimeMillis();
            }
            startAt = 0;
            int videoWidth = mediaPlayer.getVideoWidth();
            int videoHeight = mediaPlayer.getVideoHeight();
            Log.i(logTag, "onPrepared - Video Width: " + videoWidth + "; Video Height: " + videoHeight);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            Log.i(logTag, "onPrepared - setAudioStreamType: STREAM_MUSIC");
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setLooping(false);
            audioTrackChanged = false;
        }
        // The queue is released in both branches, including while a reload for a new audio track
        // is still preparing.
        queueBlocked = false;
        runPendingActions();
    }

    /*
     * (non-Javadoc)
     * @see
     * com.drataza.lvmediaplayer.LVMediaPlayer.OnErrorListener#onError(com.drataza.lvmediaplayer
     * .LVMediaPlayer, int, int)
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Marks the player for replacement at the next surfaceCreated without a holder, and
        // unblocks the queue so a queued stop or start can proceed.
        hasError = true;
        queueBlocked = false;
        runPendingActions();
        // An extra whose hex form starts with 4, such as 0x4001 giving "4001", is not passed on
        // and yields false; a negative extra gives hex like "ffffffff" and is passed on; with no
        // listener the result is false.
        if (!Integer.toHexString(extra).startsWith("4") && listener != null) {
            return listener.onError(what, extra);
        } else {
            return false;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * com.drataza.lvmediaplayer.LVMediaPlayer.OnCompletionListener#onCompletion(com.drataza
     * .lvmediaplayer.LVMediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.drataza.lvmediaplayer.LVMediaPlayer.OnVideoSizeChangedListener#
     * onVideoSizeChanged(com.drataza.lvmediaplayer.LVMediaPlayer, int, int)
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged();
        }
    }

    /*
     * (non-Javadoc)
     * @see com.drataza.lvmediaplayer.LVMediaPlayer.OnBufferingUpdateListener#
     * onBufferingUpdate(com.drataza.lvmediaplayer.LVMediaPlayer, int)
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.i(logTag, "onBufferingUpdate - start: " + percent);
        // Only exactly 100 hides the overlay: 99 shows it with "99%", and 100 hides it while the
        // label still becomes "100%". bufferingLayout comes from startTask, so these updates rely
        // on a start having run first.
        if (100 == percent) {
            bufferingLayout.setVisibility(View.GONE);
        } else {
            if (bufferingLayout.getVisibility() != View.VISIBLE) {
                bufferingLayout.setVisibility(View.VISIBLE);
            }
        }
        bufferingText.setText(percent + "%");
    }

    /**
     * Holds a single listener; a second call replaces the first.
     */
    public void addListener(TwinTVVideoViewListener listener) {
        this.listener = listener;
    }

    /**
     * Returns true only when it has switched to a different audio track and started a reload,
     * telling onPrepared not to start playback yet.
     */
    private boolean selectDefaultAudioTrack() {
        boolean audioTrackAdded = false;
        // Select preferred audioTrack if available
        List<Track> tracks = getAudioTracks(true);

        String preferredAudioTrackLocale = null;
        // Tracks are checked in player order, and the first match wins.
        for (Track track : tracks) {
            String wantedAudioTrackPattern =
                    UserSession.getInstance().getCustomer().getLanguage();
            if (wantedAudioTrackPattern != null) {
                // A track matches when the customer language equals its label as it stands, or
                // after conversion from ISO 639-2/T to ISO 639-2/B or to ISO 639-1; the track's
                // language, not its label, becomes the choice.
                if (wantedAudioTrackPattern.equals(track.getLabel()) || LanguageUtils
                        .convertLanguage(wantedAudioTrackPattern, LanguageFormat.FORMAT_ISO_639_2T,
                                LanguageFormat.FORMAT_ISO_639_2B)
                        .equals(track.getLabel()) || LanguageUtils
                        .convertLanguage(wantedAudioTrackPattern, LanguageFormat.FORMAT_ISO_639_2T,
                                LanguageFormat.FORMAT_ISO_639_1).equals(track.getLabel())) {
                    preferredAudioTrackLocale = track.getLanguage();
                    break;
                }
            }

        }

        if (preferredAudioTrackLocale != null) {
            // No reload happens when the preferred track is already the selected one, so the
            // method returns false and playback starts.
            if (!preferredAudioTrackLocale.equals(audioTrack)) {
                setActiveTrack(TrackType.audio, preferredAudioTrackLocale);
                audioTrackAdded = true;
                audioTrackChanged = true;

                // reset the player and apply its settings again before reloading the stream
                mediaPlayer.reset();
                // Uses the same config keys and bitrate values as createMediaPlayer; the event
                // listeners are not registered again here.
                if (Boolean.parseBoolean(Settings2.getConfigValue("vmx.enabled", "false"))) {
                    mediaPlayer.setVerimatrixBootAddress(Settings2.getConfigValue("vmx.boot_address", null));
                    mediaPlayer.setVerimatrixCompanyName(Settings2.getConfigValue("vmx.company_name", null));
                }
                if (AndroidUtilities.isWifiConnected()) {
                    mediaPlayer.setHttpStreamingTypicalBitrate(1400000);
                } else {
                    mediaPlayer.setHttpStreamingTypicalBitrate(400000);
                }
                mediaPlayer.setHttpStreamingEventPlaylistEnabled(isRestartTv);
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.forceMultithreadDecoding(true);
                bufferingLayout.setVisibility(View.VISIBLE);

                try {
                    // The same uri is loaded again, this time with the preferred audioTrack
                    // applied before prepareAsync.
                    mediaPlayer.setDataSource(getContext(), uri);
                    mediaPlayer.setVideoView(videoSurface);
                    if (audioTrack != null) {
                        mediaPlayer.setAudioTrack(audioTrack);
                    }
                    if (subtitleTrack != null) {
                        mediaPlayer.setSubtitleTrack(subtitleTrack, 3);
                    }
                    mediaPlayer.prepareAsync();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return audioTrackAdded;
    }

    /**
     * Returns an empty list when there is no player or the player reports no tracks.
     */
    public List<Track> getAudioTracks(boolean active) {
        List<Track> audioTracks = new ArrayList<Track>();
        if (mediaPlayer != null) {
            LVAudioTrack tracks[] = mediaPlayer.getAudioTracks();

            for (int i = 0; tracks != null && i < tracks.length; i++) {
                Track track = new Track(tracks[i].getName(), tracks[i].getLanguage(), TrackType.audio);

                if (active) {
                    // If several tracks report being selected, the last one's language ends up in
                    // audioTrack.
                    if (tracks[i].IsSelected()) {
                        audioTrack = track.getLanguage();
                    }
                }
                audioTracks.add(track);
            }
        }

        return audioTracks;
    }

    public List<Track> getSubtitleTracks() {
        List<Track> subTracks = new ArrayList<Track>();
        if (mediaPlayer != null) {
            LVSubtitleTrack tracks[] = mediaPlayer.getSubtitleTracks();

            for (int i = 0; tracks != null && i < tracks.length; i++) {
                // Only tracks of subtitle type 3, the type that is also passed to
                // setSubtitleTrack, are listed, and each gets that type as its index.
                if (tracks[i].getSubtitleType() == 3) {
                    Track track = new Track(tracks[i].getName(), tracks[i].getLanguage(), TrackType.subtitle);
                    track.setIndex(tracks[i].getSubtitleType());
                    subTracks.add(track);
                }
            }
        }
        return subTracks;
    }

    public String getSubtitleText() {
        String text = "";
        if (mediaPlayer != null) {
            try {
                // Returns an empty string when there is no player or the subtitle text cannot be
                // decoded.
                text = mediaPlayer.getSubtitle().getText();
            } catch (UnsupportedEncodingException e) {
                // ignore
            }
        }
        return text;
    }

    /**
     * Only records the choice; the player picks it up at the next prepare in surfaceCreated or
     * selectDefaultAudioTrack.
     */
    public void setActiveTrack(TrackType type, String track) {
        switch (type) {
            case audio:
                audioTrack = track;
                break;
            case subtitle:
                subtitleTrack = track;
                break;
        }
    }

    /**
     * Returns null when nothing has been chosen or read for that type.
     */
    public String getActiveTrack(TrackType type) {
        String activeTrack = null;
        switch (type) {
            case audio:
                activeTrack = audioTrack;
                break;
            case subtitle:
                activeTrack = subtitleTrack;
                break;
        }
        return activeTrack;
    }

    public synchronized int getCurrentPosition() {
        // Reports 0 while no player exists, for example after stop.
        if (mediaPlayer == null) {
            return 0;
        }
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * With refresh, the duration of a playing stream is re-read and cached; a paused stream keeps
     * the earlier cached value.
     */
    public synchronized int getDuration(boolean refresh) {
        if (refresh && isPlaying()) {
            cachedDuration = mediaPlayer.getDuration();
        }
        return getDuration();
    }

    /**
     * Reads the player only while it is playing and only once per stream; before playback it
     * returns -1.
     */
    public synchronized int getDuration() {
        if (cachedDuration == -1 && isPlaying()) {
            cachedDuration = mediaPlayer.getDuration();
        }
        return cachedDuration;
    }

    public synchronized void seekTo(int msec) {
        // Seeks are ignored before playback starts and after stop, because no player exists then.
        if (isPlaying() || isPaused()) {
            mediaPlayer.seekTo(msec);
        }
    }

    public synchronized boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        // Relies on the paused flag set by the queued tasks rather than on the player state.
        return mediaPlayer != null && paused;
    }

    public synchronized long getStart() {
        return startTimeMillis;
    }

    public void startAt(String url, PlaybackType type, double startPosition) {
        // The position is stored at once, not queued, so a second startAt before the first prepare
        // replaces it.
        this.startAt = startPosition;
        start(url, type);
    }

    public void start(String url, PlaybackType type) {
        // The uri is replaced at once and only the start waits in the queue, so surfaceCreated
        // reads whatever uri is current when it runs.
        uri = Uri.parse(url);
        enqueueAction(startTask);
    }

    public void stop() {
        enqueueAction(stopTask);
    }

    public void pause() {
        enqueueAction(pauseTask);
    }

    public void resume() {
        enqueueAction(resumeTask);
    }

    /**
     * Traced rules: with [startTask, pauseTask] blocked, resume gives [startTask, resumeTask];
     * stop then gives [stopTask]; a new start gives [stopTask, startTask]. The drain at the end
     * runs on the caller's thread.
     */
    private void enqueueAction(Runnable action) {
        synchronized (pendingActions) {
            // stop removes all
            if (action == stopTask) {
                pendingActions.clear();
            }

            // start deletes all but stop
            if (action == startTask) {
                Iterator<Runnable> it = pendingActions.iterator();
                while (it.hasNext()) {
                    Runnable mRunnable = it.next();
                    if (mRunnable != stopTask) {
                        it.remove();
                    }
                }
            }
            // Only the latest pause or resume request is kept.
            if (action == pauseTask || action == resumeTask) {
                Iterator<Runnable> it = pendingActions.iterator();
                while (it.hasNext()) {
                    Runnable mRunnable = it.next();
                    if (mRunnable == pauseTask || mRunnable == resumeTask) {
                        it.remove();
                    }
                }
            }
            pendingActions.add(action);
        }
        runPendingActions();
    }

    /**
     * Actions run in FIFO order until queueBlocked is set. startTask sets that flag, so anything
     * queued behind a start waits until onPrepared, onError, a surface without a player or a
     * surface re-creation clears it and drains the queue again.
     */
    private void runPendingActions() {
        synchronized (pendingActions) {
            while (!queueBlocked && pendingActions.size() > 0) {
                Runnable runnable = pendingActions.remove(0);
                runnable.run();
            }
        }
    }

    /** Change the scaling mode of the video surface. */
    public void toggleScaling() {

        // switch between display modes 0 and 2
        if (scalingMode == 0) {
            scalingMode = 2;
        } else if (scalingMode == 2) {
            scalingMode = 0;
        }

        // Without a player the mode is only stored, and the next onPrepared overwrites it with 0.
        if (mediaPlayer != null) {
            mediaPlayer.changeDisplayMode(scalingMode);
        }

    }

    public void release() {
        /* NOP */
    }

    public void setMaxBitrate(LogLevel videoTillLevel) {
    }

    /**
     * Creates a LVMediaPlayer and initializes it.
     *
     * @return The LVMediaPlayer instance or null if it could not be created.
     */
    private LVMediaPlayer createMediaPlayer() {
        if (mediaPlayer == null) {
            try {
                this.mediaPlayer = new LVMediaPlayer(getContext().getApplicationContext());
            } catch (IllegalStateException ise) {
                // thrown when the device is rooted
                if (listener != null) {
                    listener.onRooted();
                }
            }
        }
        // The setup below needs bufferingLayout, which startTask creates before any surface
        // callback can reach this method.
        if (mediaPlayer == null) {
            Log.e(logTag,
                    "createMediaPlayer - Error, impossible to create LVMediaPlayer; your device might by rooted !");
            return null;
        }

        if (Boolean.parseBoolean(Settings2.getConfigValue("vmx.enabled", "false"))) {
            mediaPlayer.setVerimatrixBootAddress(Settings2.getConfigValue("vmx.boot_address", null));
            mediaPlayer.setVerimatrixCompanyName(Settings2.getConfigValue("vmx.company_name", null));
        }
        // select typical bitrate based on network
        if (AndroidUtilities.isWifiConnected()) {
            mediaPlayer.setHttpStreamingTypicalBitrate(1400000);
        } else {
            mediaPlayer.setHttpStreamingTypicalBitrate(400000);
        }
        // All six callbacks point at this view, which ties player events into the queue and the
        // listener.
        mediaPlayer.setOnInfoListener(TwinTVVideoView.this);
        mediaPlayer.setOnErrorListener(TwinTVVideoView.this);
        mediaPlayer.setOnPreparedListener(TwinTVVideoView.this);
        mediaPlayer.setOnVideoSizeChangedListener(TwinTVVideoView.this);
        mediaPlayer.setOnBufferingUpdateListener(TwinTVVideoView.this);
        mediaPlayer.setOnCompletionListener(TwinTVVideoView.this);
        // Reads isRestartTv at creation time, so setIsRestartTV must come before the surface is
        // created to affect this player.
        mediaPlayer.setHttpStreamingEventPlaylistEnabled(isRestartTv);
        mediaPlayer.setScreenOnWhilePlaying(true);
        mediaPlayer.forceMultithreadDecoding(true);

        bufferingLayout.setVisibility(View.VISIBLE);

        return this.mediaPlayer;
    }

    public static String getUniqueIdentifier(Context ctxt) {
        return LVMediaPlayer.getUniqueIdentifier(ctxt);
    }

    public static void postInitialize(Activity activity) {
        // Runs the player library's platform benchmark with the application context of the given
        // activity.
        LVMediaPlayer.runPlatformBenchmark(activity.getApplicationContext(), true);
    }

    public void setIsRestartTV(boolean restartTV) {
        this.isRestartTv = restartTV;
    }

    public static boolean isRestartTvSupported() {
        // Asks only the first registered licensing handler, and only an ok result counts as
        // supported.
        return HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fRestartTV) == EntitlementResult.ok;
    }
}
