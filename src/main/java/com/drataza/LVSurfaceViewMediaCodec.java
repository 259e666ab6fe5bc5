/*
 * Computes padding for a TextureView so that a video of known size, after its width is scaled by a
 * pixel aspect ratio, is either fitted inside the parent area with bars or made to overflow it so
 * it fills the area. setParentDisplayArea and changeDisplayMode both run the same computation from
 * the stored area, mode, video size and ratio, and then apply the result with setPadding. The
 * inset getters return the last computed padding so a parent view can copy it.
 */
package com.drataza;

import android.content.Context;
import android.view.TextureView;

public final class LVSurfaceViewMediaCodec extends TextureView
{
    public LVSurfaceViewMediaCodec(Context context)
    {
        super(context);
        mWidth = 0;
        mHeight = 0;
        mPaddingBottom = 0;
        mPaddingTop = 0;
        mPaddingLeft = 0;
        mPaddingRight = 0;
        mVideoWidth = -1;
        mVideoHeight = -1;
        mVideoPixelAspectRatio = 1.0F;
        mMode = 0;
    }

    protected final int getBottomInset()
    {
        return mPaddingBottom;
    }

    protected final int getLeftInset()
    {
        return mPaddingLeft;
    }

    protected final int getRightInset()
    {
        return mPaddingRight;
    }

    protected final int getTopInset()
    {
        return mPaddingTop;
    }

    /**
     * Reruns the layout with the stored mode and video size. Until a positive video size has been
     * given, those sizes are -1, so nothing changes.
     */
    protected final void setParentDisplayArea(int width, int height)
    {
        mWidth = width;
        mHeight = height;
        changeDisplayMode(mMode, mVideoWidth, mVideoHeight);
    }

    /**
     * A negative mode keeps the current one. videoWidth and videoHeight are the video size. Mode
     * 0 fits the video with bars, mode 2 fills the area, and any other mode clears the padding.
     */
    protected final void changeDisplayMode(int mode, int videoWidth, int videoHeight)
    {
        // Non-positive sizes leave the mode, the stored size and the padding as they were.
        if (videoWidth <= 0 || videoHeight <= 0)
            return;
        if (mode >= 0)
            mMode = mode;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
        // The result is truncated to an int; for example, width 720 with ratio 1.333 gives 959.
        int scaledVideoWidth = (int)((float)mVideoWidth * mVideoPixelAspectRatio);
        switch (mMode) {
        case 0:
            // Compares the two aspect ratios by cross-multiplying. Example: area 1920x1080, video
            // 640x480, ratio 1. Since 1920*480=921600 exceeds 1080*640=691200, the area is wider,
            // so left = (1920 - 640*1080/480)/2 = 240 on each side.
            if (mWidth * mVideoHeight > mHeight * scaledVideoWidth) {
                mPaddingTop = 0;
                mPaddingBottom = 0;
                mPaddingLeft = (mWidth - (scaledVideoWidth * mHeight) / mVideoHeight) / 2;
                mPaddingRight = mPaddingLeft;
            } else {
                mPaddingTop = (mHeight - (mWidth * mVideoHeight) / scaledVideoWidth) / 2;
                mPaddingBottom = mPaddingTop;
                mPaddingLeft = 0;
                mPaddingRight = 0;
            }
            break;

        case 2:
            // negative padding crops the video to fill the area
            if (mHeight * scaledVideoWidth > mWidth * mVideoHeight) {
                mPaddingTop = 0;
                mPaddingBottom = 0;
                mPaddingLeft = (int)(mWidth - (double)scaledVideoWidth * mHeight / mVideoHeight) / 2;
                mPaddingRight = mPaddingLeft;
            } else {
                mPaddingTop = (int)(mHeight - (double)mWidth * mVideoHeight / scaledVideoWidth) / 2;
                mPaddingBottom = mPaddingTop;
                mPaddingLeft = 0;
                mPaddingRight = 0;
            }
            break;

        default:
            mPaddingTop = 0;
            mPaddingBottom = 0;
            mPaddingLeft = 0;
            mPaddingRight = 0;
            break;
        }
        setPadding(mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom);
    }

    /**
     * The ratio is only stored here; it takes effect at the next changeDisplayMode or
     * setParentDisplayArea call.
     */
    protected final void setVideoPixelAspectRatio(float ratio)
    {
        mVideoPixelAspectRatio = ratio;
    }

    private static String TAG = "LVSurfaceViewMediaCodec";
    private int mHeight;
    private int mMode;
    private int mPaddingBottom;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mVideoHeight;
    private float mVideoPixelAspectRatio;
    private int mVideoWidth;
    private int mWidth;
}
