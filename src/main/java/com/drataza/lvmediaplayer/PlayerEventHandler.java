/*
 * Dispatches player events, posted as Messages, on the thread of the looper passed in: each code
 * updates player state through LVMediaPlayer's handle methods and then calls the matching
 * listener, if set, with mMediaPlayer as the source. Codes 11000, 11001 and 11002 chain the
 * prepare steps: 11000 starts a CodecCheckThread whose success posts 11001, 11001 runs the second
 * main-thread step and starts a PrepareThread whose success posts 11002, and 11002 sets the video
 * view and starts asynchronous preparation. Messages that arrive once the native context is zero
 * are dropped with a warning.
 */
package com.drataza.lvmediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.drataza.LVSurfaceView;

import java.lang.reflect.InvocationTargetException;

/**
             * Message-based event handler that dispatches the player's events to its listeners
             * on the thread of the given looper.
             */
            final class PlayerEventHandler extends Handler {
                private String TAG = "";
                /**
                 * mPlayer supplies state, locks and listeners; mMediaPlayer is the object handed
                 * to listeners and whose mNativeContext is checked.
                 */
                private final LVMediaPlayer mPlayer;
                private LVMediaPlayer mMediaPlayer;
                
                public PlayerEventHandler(LVMediaPlayer player, LVMediaPlayer mp, Looper looper, String tag) {
                    // The looper decides the thread on which handleMessage runs, and so the thread
                    // for every listener callback.
                    super(looper);
                    mPlayer = player;
                    mMediaPlayer = mp;
                    TAG = tag;
                }
                
                @Override
                public final void handleMessage(Message msg) {
                    if (BuildConfig.DEBUG) {Log.v(TAG, "handleMessage " + msg.what + ", " + msg.arg1 + ", " + msg.arg2);}
                    if (mMediaPlayer.mNativeContext == 0) {
                        Log.w(TAG, "MediaPlayer went away with unhandled events");
                        return;
                    }
                    switch(msg.what) {
                    case 0:
                        return;

                    case 1: // prepared
                        // handlePrepared runs before prepareLock is notified, so a thread waiting
                        // on that lock resumes only after the update; notify wakes at most one
                        // waiter.
                        mPlayer.handlePrepared();
                        
                        synchronized (mPlayer.prepareLock) {
                            mPlayer.prepareLock.notify();
                        }

                        if (mPlayer.onPreparedListener != null) {
                            mPlayer.onPreparedListener.onPrepared(mMediaPlayer);
                        } else {
                            Log.w(TAG, "handleMessage, prepared listener not present");
                        }
                        
                        if (null != mPlayer.surfaceView) {
                            try {
                                // Failures of the reflective aspect-ratio call are only logged,
                                // and changeDisplayMode below still runs with the video width and
                                // height.
                                mPlayer.aspectRatioMethod.invoke(mPlayer.surfaceView, mPlayer.getPixelAspectRatio());
                            } catch (IllegalAccessException ex) {
                                Log.e(TAG, "handleMessage IllegalAccessException");
                            } catch (IllegalArgumentException ex) {
                                Log.e(TAG, "handleMessage IllegalArgumentException");
                            } catch (InvocationTargetException ex) {
                                Log.e(TAG, "handleMessage InvocationTargetException");
                            } catch (NullPointerException ex) {
                                Log.e(TAG, "handleMessage NullPointerException");
                            }
                            mPlayer.surfaceView.changeDisplayMode(-1,
                                    mPlayer.getVideoWidth(), mPlayer.getVideoHeight());
                        }

                        return;
    
                    case 2: // playback complete
                        // State is updated first, then the listener is called, and the wake lock
                        // is released last, even when no listener is set.
                        mPlayer.handleCompletion();
                        if (mPlayer.onCompletionListener != null) {
                        if (BuildConfig.DEBUG) {Log.v(TAG, "handleMessage, call onCompletionListener");}
                            mPlayer.onCompletionListener.onCompletion(mMediaPlayer);
                        } else {
                            Log.w(TAG, "handleMessage, onCompletion listener not present");
                        }
                        mPlayer.releaseWakeLock();
                        return;

                    case 3: // buffering update
                        // The same arg1 value goes both to the player's buffering state and to the
                        // listener.
                        mPlayer.updateBufferingState(msg.arg1);
                        if(null!=mPlayer.onBufferingUpdateListener) {
                            mPlayer.onBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, msg.arg1);
                        }
                        return;
    
                    case 4: // seek complete
                        mPlayer.handleSeekComplete();
                        if (mPlayer.onSeekCompleteListener != null) {
                            mPlayer.onSeekCompleteListener.onSeekComplete(mMediaPlayer);
                        }
                        return;

                    case 5: // video size changed
                        if(mPlayer.onVideoSizeChangedListener != null) {
                            // arg1 and arg2 are passed on unchanged; with no listener the message
                            // has no effect.
                            mPlayer.onVideoSizeChangedListener.onVideoSizeChanged(mMediaPlayer, 
                                                                                  msg.arg1, 
                                                                                  msg.arg2);
                        }
                        return;

                    case 6: // download update
                        if(null!=mPlayer.onDownloadUpdateListener) {
                            mPlayer.onDownloadUpdateListener.onDownloadUpdate(mMediaPlayer, msg.arg1);
                        }
                        return;

                    case 100: // error
                        // prepareLock is notified first, so a thread waiting for preparation is
                        // not left blocked when an error ends it.
                        synchronized (mPlayer.prepareLock) {
                            mPlayer.prepareLock.notify();
                        }
                        mPlayer.handleError(msg.arg1, msg.arg2);
                        Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                        
                        boolean error_was_handled = false;
                        if (mPlayer.onErrorListener != null) {
                            error_was_handled = mPlayer.onErrorListener.onError(mMediaPlayer, msg.arg1, msg.arg2);
                        } else {
                            Log.w(TAG, "handleMessage, onError listener not present");
                        }
                        Log.e(TAG, "Error handled by onError listener: " + error_was_handled);
                        
                        // Completion follows an error only when the error is not handled: e.g.
                        // with no onError listener, or one that returns false, onCompletion is
                        // still called.
                        if (mPlayer.onCompletionListener != null && !error_was_handled) {
                            mPlayer.onCompletionListener.onCompletion(mMediaPlayer);
                        }
                        mPlayer.releaseWakeLock();
                        return;

                    case 200: // info
                        if(null!=mPlayer.onInfoListener) {
                            // Unlike the other cases, the listener is called here before the
                            // player's own handleInfo.
                            mPlayer.onInfoListener.onInfo(mMediaPlayer, msg.arg1, msg.arg2);
                        }
                        mPlayer.handleInfo(msg.arg1, msg.arg2);
                        return;
                        
                    // The codec check runs off this thread; 11001 follows only if
                    // processBeforePrepare succeeds, otherwise the chain stops here.
                    case 11000: // check the codecs in the background, answered by 11001
                        (new CodecCheckThread()).start(mPlayer);
                        return;
                    
                    case 11001: // wait for the surface texture in the background, answered by 11002
                        // Step 2 runs on this handler thread before PrepareThread starts waiting
                        // for the surface texture.
                        mPlayer.processBeforePrepareOnMainThreadStep2();
                        (new PrepareThread()).start(mPlayer);
                        return;
                    
                    case 11002: // prepare the media
                        // The released check skips preparation if the player was released while
                        // the background steps ran; an IllegalStateException is turned into an
                        // error via sendIllegalStateError.
                        if (!mPlayer.released) { 
                            try { 
                                mPlayer.setVideoView(mPlayer.surfaceView);
                                mPlayer._prepareAsync();        
                            } catch (IllegalStateException e) {
                                Log.e(TAG, "handleMessage IllegalStateException");
                                mPlayer.sendIllegalStateError();
                            }
                        }
                        return;
                        
                    case 12000: // set the video view
                        // A null obj is ignored; the view is set on mMediaPlayer rather than
                        // mPlayer.
                        if (msg.obj != null) {
                            mMediaPlayer.setVideoView((LVSurfaceView) msg.obj);
                        }
                        return;
                        
                    case 12001: // wake up the thread waiting on surfaceTextureWaitLock
                        // notify must be called while holding the lock's monitor, otherwise Java
                        // throws IllegalMonitorStateException.
                        synchronized (mPlayer.surfaceTextureWaitLock) {
                            mPlayer.surfaceTextureWaitLock.notify();
                        }
                        return;
    
                    default:
                        // Unknown codes are logged and otherwise ignored.
                        Log.e(TAG, "handleMessage, Unknown message type " + msg.what);
                        return;
                    }
                }
            }
