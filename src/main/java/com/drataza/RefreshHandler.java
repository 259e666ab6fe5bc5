/*
 * Copies the padding computed by the media codec child view onto the parent LVSurfaceView whenever
 * any message reaches this handler; the message code and object are ignored.
 */
package com.drataza;

import android.os.Handler;
import android.os.Message;

final class RefreshHandler extends Handler
{

    RefreshHandler(LVSurfaceView lvsurfaceview)
    {
        // The no-argument Handler constructor binds to the creating thread's Looper, so queued
        // messages run on that thread.
        super();
        surfaceView = lvsurfaceview;
    }

    public final void handleMessage(Message message)
    {
        if (surfaceView.mediaCodecSurfaceView != null){
            LVSurfaceView parentView = surfaceView;
            parentView.setPadding(((LVSurfaceViewMediaCodec)parentView.mediaCodecSurfaceView).getLeftInset(), ((LVSurfaceViewMediaCodec)parentView.mediaCodecSurfaceView).getTopInset(), ((LVSurfaceViewMediaCodec)parentView.mediaCodecSurfaceView).getRightInset(), ((LVSurfaceViewMediaCodec)parentView.mediaCodecSurfaceView).getBottomInset());
        }
    }

    final LVSurfaceView surfaceView;
}
