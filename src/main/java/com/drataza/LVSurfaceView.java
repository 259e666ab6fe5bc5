/*
 * A RelativeLayout that holds one video rendering child, chosen by codec type: an Amlogic view, an
 * LVSurfaceViewMediaCodec, or the GL view LVSurfaceViewDefault. At init it also adds a nearly
 * invisible 2x1 SurfaceView, whose holder getHolder returns and whose events go to
 * SurfaceStateListener. Rendering children are inserted at index 0, so they sit beneath any other
 * children. The MediaCodec child receives a display area bounded by both the screen size and this
 * layout's size; it is recomputed on size and configuration changes, and a message is posted to
 * the handler afterwards. Pause, resume, secure and background calls go to the existing child,
 * with the Amlogic view taking precedence.
 */
package com.drataza;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.drataza.lvmediaplayer.LVMediaPlayer;

public class LVSurfaceView extends RelativeLayout {

    /**
     * Replaced in init by "LVSurfaceView#" plus an instance number, and shown by toString.
     */
    String tag = "LVSurfaceView";
    private Context context = null;
    private AttributeSet attrs = null;
    
    /**
     * Set only by createSurfacePlayer for codec type 6 when Amlogic is supported. While non-null
     * it takes precedence in changeDisplayMode, onPause, onResume, setSecure and setBackground.
     */
    private LVSurfaceViewAmlogic amlogicSurfaceView = null;
    /**
     * Declared as View, but in this class it is assigned only from createMediaCodecSurfaceView,
     * with an LVSurfaceViewMediaCodec; the casts below rely on that.
     */
    View mediaCodecSurfaceView = null;
    private LVSurfaceViewDefault glSurfaceView = null;
    /**
     * The hidden holder surface created in init.
     */
    private SurfaceView surfaceView = null;

    /**
     * Set once init has added the hidden SurfaceView, so that view is added only once.
     */
    private boolean surfaceAdded = false;        
    /**
     * Static, so numbering runs across every instance in the process.
     */
    static private int instanceCount = 0;
    Object extra = null;
    
    /**
     * -1 until updateScreenSize runs in init. Read again on each configuration change.
     */
    private int screenWidth = -1;
    private int screenHeight = -1;
    /**
     * Stored without being forwarded. The child receives it only in refreshChildView or
     * changeDisplayMode.
     */
    private float videoPixelAspectRatio = 1.0f;
    /**
     * Kept by onAttachedToWindow and onDetachedFromWindow, and read by isSurfaceValid.
     */
    private boolean attachedToWindow = false;
            
    /**
     * Receives the empty messages sent after the MediaCodec view's geometry changes.
     * Message.obtain(null, null) leaves what at 0, which removeMessages(0) relies on.
     */
    protected Handler handler = new RefreshHandler(this);

    // ================================================================
    //
    // Constructors
    //
    // ================================================================

    public LVSurfaceView(Context context) {
        super(context);
        this.init(context, null);
    }

    public LVSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);
    }

    // ================================================================
    //
    // Update Screen Size
    //
    // ================================================================

    private void updateScreenSize() {
        // Size of the default display in pixels for the current orientation. refreshChildView uses
        // it as an upper bound.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
    
    // ================================================================
    //
    // Initialization
    //
    // ================================================================

    private void init(Context context, AttributeSet attrs) {
        tag = new String("LVSurfaceView#" + (instanceCount++));
                
        this.context = context;
        this.attrs = attrs;
        updateScreenSize();
        // Native libraries are loaded before any child view that needs them is created.
        NativeLibraryInfo.loadLibraries();
        

        if (this.surfaceAdded == false) {
            // A tiny invisible surface view handles the lifecycle events and gives back a surfaceHolder
            LayoutParams params = (LayoutParams) generateDefaultLayoutParams();
            // A 2x1 view hardly covers anything, yet it still gets a real surface and its
            // callbacks.
            params.width = 2;
            params.height = 1;
            this.surfaceView = new SurfaceView(context, attrs);
            this.surfaceView.setLayoutParams(params);
            // View.setAlpha exists from API 11, hence the check for SDK above 10.
            if (Build.VERSION.SDK_INT > 10) {
                this.surfaceView.setAlpha(0.0f);
            }
            this.surfaceView.getHolder().addCallback(new SurfaceStateListener(this));

            // Will be put below other widgets like button by default. If you
            // want a widget always on top add this widget layout after
            this.addView(this.surfaceView, 0);
            this.surfaceAdded = true;

            // The cast fails when the view was built with a Context that is not an Activity, for
            // example an application context. The flag is then not set from code.
            try {
                // Request hardware acceleration
                Window window = ((Activity) context).getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
            catch (ClassCastException classCastException) {
                Log.w("LVSurfaceView", "WARNING: the flag hardwareAccelerated cannot be added programmatically, this MUST absolutely be added in manifest");
            }
        }
    }
    
    // ================================================================
    //
    // Refresh Child Views
    //
    // ================================================================
    
    private void refreshChildView() {
        // Only the MediaCodec child gets this update. With a 1080x1920 screen and a 1080x2000
        // layout, the area is 1080x1920. Before the first layout pass getWidth and getHeight are
        // 0, so the area stays 0x0 until onSizeChanged calls this again.
        if (this.mediaCodecSurfaceView != null) {
            ((LVSurfaceViewMediaCodec) this.mediaCodecSurfaceView).setVideoPixelAspectRatio(this.videoPixelAspectRatio);
            int parentDisplayWidth = Math.min(this.screenWidth, this.getWidth());
            int parentDisplayHeight = Math.min(this.screenHeight, this.getHeight());
            ((LVSurfaceViewMediaCodec) this.mediaCodecSurfaceView).setParentDisplayArea(parentDisplayWidth, parentDisplayHeight);
            // Removing pending messages first leaves a single queued refresh when sizes change in
            // quick succession.
            this.handler.removeMessages(0);
            this.handler.sendMessage(Message.obtain(null, null));
        }
    }
    
    // ================================================================
    //
    // MediaCodec Surface View
    //
    // ================================================================
    
    void setVideoPixelAspectRatio(float videoPixelAspectRatio) {
        // Takes effect at the next refreshChildView or changeDisplayMode.
        this.videoPixelAspectRatio = videoPixelAspectRatio;
    }
    
    /**
     * Replaces any existing MediaCodec view, whose surface-texture events go to callbackHandler
     * through SurfaceTextureCallback. A non-null extra is cast to SurfaceTexture, so any other
     * type throws ClassCastException.
     */
    void createMediaCodecSurfaceView(Handler callbackHandler, Object extra) {
        if (this.mediaCodecSurfaceView != null) {
            this.removeView(this.mediaCodecSurfaceView);
        }
        LayoutParams params = (LayoutParams)generateDefaultLayoutParams();
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        LVSurfaceViewMediaCodec mediaCodecSurfaceView = new LVSurfaceViewMediaCodec(context);
        mediaCodecSurfaceView.setSurfaceTextureListener(new SurfaceTextureCallback(this, callbackHandler));
        mediaCodecSurfaceView.setLayoutParams(params);
        if (extra != null) {
            mediaCodecSurfaceView.setSurfaceTexture((SurfaceTexture) extra);
        }
        mediaCodecSurfaceView.setScaleX(1.00001f);
        // Index 0 places the view beneath existing children, including the hidden SurfaceView.
        this.addView(mediaCodecSurfaceView, 0);
        this.mediaCodecSurfaceView = mediaCodecSurfaceView;
        // Applies the stored aspect ratio and the current display area right away.
        this.refreshChildView();
    }
    
    // ================================================================
    //
    // Change Display Mode
    //
    // ================================================================
    
    public void changeDisplayMode(int displayMode, int videoWidth, int videoHeight) {
        // The Amlogic view is checked first, then the MediaCodec view. The GL view gets no display
        // mode change here.
        if (this.amlogicSurfaceView != null) {
            this.amlogicSurfaceView.setVideoPixelAspectRatio(this.videoPixelAspectRatio);
            this.amlogicSurfaceView.changeDisplayMode(displayMode, videoWidth, videoHeight);
        }
        else if (this.mediaCodecSurfaceView != null) {
            ((LVSurfaceViewMediaCodec) this.mediaCodecSurfaceView).setVideoPixelAspectRatio(this.videoPixelAspectRatio);
            ((LVSurfaceViewMediaCodec) this.mediaCodecSurfaceView).changeDisplayMode(displayMode, videoWidth, videoHeight);
            this.handler.sendMessage(Message.obtain(null, null));
        }
    }
    
    // ================================================================
    //
    // Create Surface Player
    //
    // ================================================================
    
    void createSurfacePlayer(int videoCodecType, Handler handler) {
        // Type 6 selects Amlogic only when NativeLibraryInfo reports support. Type 1 selects
        // MediaCodec. Any other value, including 6 without support, selects GL. An existing child
        // of the selected kind is kept, not replaced.
        LayoutParams params = (LayoutParams) this.generateDefaultLayoutParams();

        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        
        if (NativeLibraryInfo.isAmlogicSupported() && 6 == videoCodecType) {
            if (this.amlogicSurfaceView == null) {
                this.amlogicSurfaceView = new LVSurfaceViewAmlogic(context, this.attrs);
                this.amlogicSurfaceView.setLayoutParams(params);
                this.addView(this.amlogicSurfaceView, 0);
            }
        }
        else  if (1 == videoCodecType) {
            if (this.mediaCodecSurfaceView == null) {
                this.createMediaCodecSurfaceView(handler, null);
            }
        }
        else {
            if (this.glSurfaceView == null) {
                this.glSurfaceView = new LVSurfaceViewDefault(context, this.attrs);
                this.glSurfaceView.setLayoutParams(params);
                this.addView(this.glSurfaceView, 0);
            }
        }
        
        String mediaPlayerSdkVersion = LVMediaPlayer.getSdkVersion();
        // The secure flag is turned off for SDK versions starting with "debug" or "demo" and below
        // API 19, and turned on otherwise. setSecure only reaches the Amlogic or GL view.
        if (mediaPlayerSdkVersion.startsWith("debug") ||  mediaPlayerSdkVersion.startsWith("demo") || Build.VERSION.SDK_INT < 19) {
            this.setSecure(false);
        }
        else {
            this.setSecure(true);
        }
    }
    
    // ================================================================
    //
    // Rebuild GL Rendering
    //
    // ================================================================
    
    final void rebuildGLRendering(Handler handler) {
        // A null handler leaves the GL view as it is. Otherwise any GL view is replaced by a new
        // one whose holder events go to handler through SurfaceHolderCallback.
        if (handler != null) {
            if (this.glSurfaceView != null) {
                this.removeView(this.glSurfaceView);
            }
            this.glSurfaceView = null;
    
            LayoutParams params = (LayoutParams) this.generateDefaultLayoutParams();
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
    
            this.glSurfaceView = new LVSurfaceViewDefault(this.context, this.attrs);
            this.glSurfaceView.setLayoutParams(params);
            this.glSurfaceView.getHolder().addCallback(new SurfaceHolderCallback(this, handler));
            this.addView(this.glSurfaceView, 0);
        }
    }
    
    // ================================================================
    //
    // Life Cycle
    //
    // ================================================================
    
    public LVSurfaceViewDefault getGLSurfaceView() {
        return this.glSurfaceView;
    }

    public SurfaceHolder getHolder() {
        return (this.surfaceView != null) ? this.surfaceView.getHolder() : null;
    }

    public View getMediaCodecSurfaceView() {
        return this.mediaCodecSurfaceView;
    }
    
    public boolean isAmlogicSurfaceViewSelected() {
        return this.amlogicSurfaceView != null;
    }

    /**
     * False while detached from the window. With a GL view it is also false once that view's
     * renderer has been released; without one, only attachment counts.
     */
    public boolean isSurfaceValid() {
        boolean valid = this.attachedToWindow;
        if (this.glSurfaceView != null) {
            valid = valid && this.glSurfaceView.stillValid();
        }
        return valid;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attachedToWindow = true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen size is read again first, because a rotation swaps width and height, and then
        // the children are resized.
        this.updateScreenSize();
        this.refreshChildView();
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDetachedFromWindow() {
        this.attachedToWindow = false;
        super.onDetachedFromWindow();
    }

    public void onPause() {
        if (this.amlogicSurfaceView != null) {
            // pause and resume are static calls on LVSurfaceViewAmlogic, not calls on the
            // instance.
            LVSurfaceViewAmlogic.pause();
        }
        else if (this.glSurfaceView != null) {
            // For GL this only switches to render-when-dirty. The MediaCodec view is not touched
            // here or in onResume.
            this.glSurfaceView.onPause();
        }
    }

    public void onResume() {
        
        if (this.amlogicSurfaceView != null) {
            LVSurfaceViewAmlogic.resume();
        }
        else if (this.glSurfaceView != null) {
            this.glSurfaceView.onResume();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.refreshChildView();
    }
    
    public void setSecure(boolean secure) {
    	// Applied only from API 17, and skipped when the release string is exactly "4.2", so
    	// "4.2.2" still gets it. The MediaCodec view never receives the flag.
    	if (android.os.Build.VERSION.SDK_INT >= 17) {
	    	if (!Build.VERSION.RELEASE.equals("4.2")) {
	    		if (this.amlogicSurfaceView != null) {
	    			this.amlogicSurfaceView.setSecure(secure);
	    		}
	    		else if(this.glSurfaceView != null) {
	    			this.glSurfaceView.setSecure(secure);
	    		}
	    	}
    	}
    }
    
    @Override
    public void setBackground(Drawable background) {
        // Forwarded to the first existing child, in the order amlogic, MediaCodec, GL. With the
        // MediaCodec view, which takes no drawable, this layout takes it instead. With no child
        // nothing happens, and this layout's own background is left as it is.
        if (this.amlogicSurfaceView != null) {
            this.amlogicSurfaceView.setBackground(background);
        }
        else if (this.mediaCodecSurfaceView != null) {
            super.setBackground(background);
        }
        else if (this.glSurfaceView != null) {
            this.glSurfaceView.setBackgroundDrawable(background);
        }
    }

    @Override
    public String toString() {
        String superValue = super.toString();
        // The tag tells instances apart in logs.
        return new String(this.tag + " - super=" + superValue);
    }

}
