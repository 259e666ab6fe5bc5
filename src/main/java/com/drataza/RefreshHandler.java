package com.drataza;

import android.os.Handler;
import android.os.Message;

/**
 * Copies the media codec view's insets onto the parent LVSurfaceView as padding. The message's
 * contents are ignored, so any message triggers the refresh.
 */
final class RefreshHandler extends Handler
{

    RefreshHandler(LVSurfaceView lvsurfaceview)
    {
        super();
        surfaceView = lvsurfaceview;
    }

    public final void handleMessage(Message message)
    {
        // Skipped until a media codec view is attached. The casts require it to be an
        // LVSurfaceViewMediaCodec.
        if (surfaceView.mediaCodecSurfaceView != null){
            LVSurfaceView livisurfaceview1 = surfaceView;
            livisurfaceview1.setPadding(((LVSurfaceViewMediaCodec)livisurfaceview1.mediaCodecSurfaceView).getLeftInset(), ((LVSurfaceViewMediaCodec)livisurfaceview1.mediaCodecSurfaceView).getTopInset(), ((LVSurfaceViewMediaCodec)livisurfaceview1.mediaCodecSurfaceView).getRightInset(), ((LVSurfaceViewMediaCodec)livisurfaceview1.mediaCodecSurfaceView).getBottomInset());
        }
    }

    final LVSurfaceView surfaceView;
}
