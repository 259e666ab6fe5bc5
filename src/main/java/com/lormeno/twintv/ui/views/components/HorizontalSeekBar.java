/*
 * A custom-drawn horizontal bar that works on a 0..10000 scale. dispatchDraw splits the view's
 * width into grey, blue and white segments according to the mode. It paints those segments from
 * end-cap and center bitmaps, mirrored through RtlLayout in right-to-left layouts, and adds a
 * thumb when touch is on. setValues stores the state and shows the view. With touch on, the
 * finger's x position becomes the value, and the listener is called when the finger lifts.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.layout.RtlLayout;

public class HorizontalSeekBar extends RelativeLayout {

    Paint paint = new StyledPaint();
    Rect bounds = new Rect();
    private Bitmap progressLeftBlue;
    private Bitmap progressLeftGrey;
    private Bitmap progressLeftWhite;
    private Bitmap progressCenterBlue;
    private Bitmap progressCenterGrey;
    private Bitmap progressCenterWhite;
    private Bitmap progressRightBlue;
    private Bitmap progressRightGrey;
    private Bitmap progressRightWhite;
    private Bitmap thumbBitmap;

    private int value;

    private boolean touchEnabled;
    /**
     * Picks the dispatchDraw branch that turns startValue, endValue and value into segment
     * lengths.
     */
    private ViewMode mode = ViewMode.normal;
    /**
     * startValue and endValue are on the same 0..10000 scale as value, since dispatchDraw
     * multiplies them by the width and divides by 10000.
     */
    private int startValue;
    private int endValue;

    private VolumeListener listener = null;

    public HorizontalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view stays hidden until setValues makes it visible, and dispatchDraw paints the bar
        // only while it is visible.
        setVisibility(INVISIBLE);
        progressLeftBlue = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_blue_left);
        progressLeftGrey = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_grey_left);
        progressLeftWhite = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_white_left);
        progressCenterBlue = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_blue_center);
        progressCenterGrey = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_grey_center);
        progressCenterWhite = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_white_center);
        progressRightBlue = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_blue_right);
        progressRightGrey = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_grey_right);
        progressRightWhite = BitmapFactory.decodeResource(getResources(), R.drawable.progressbar_background_white_right);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bttn_slider_normal);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch off, the method returns false and the event is left to other handlers.
        if (touchEnabled) {
            float px = event.getX();
            boolean handled = false;
            // Every action except ACTION_CANCEL updates the value, so a cancelled gesture keeps
            // the last position.
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    handled = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    handled = true;
                    break;
                case MotionEvent.ACTION_UP:
                    handled = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                default:
                    handled = true;
                    break;
            }
            if (handled)
            {
                if (RtlLayout.isRtl()) {
                    // Maps x across the width onto 0..10000, reversed in RTL. For example, width
                    // 500 and px 125 give 2500 in LTR and 7500 in RTL. An x outside the view gives
                    // a value that is then held to 0..10000.
                    value = 10000 - (int) ((px * 10000.0) / getWidth());
                } else {
                    value = (int) ((px * 10000.0) / getWidth());
                }
                value = Math.max(0, Math.min(10000, value));
                invalidate();
            }

            // Moves only redraw the bar, and the listener fires once per release. It gets no
            // argument, so it must read getValue().
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (listener != null) {
                    listener.onVolumeChanged();
                }
            }

            // Every event is consumed while touch is on, including ACTION_CANCEL.
            return true;
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bar and thumb are painted over them.
        super.dispatchDraw(canvas);

        // Sizes are read from the blue bitmaps only, so every cap and center bitmap is assumed to
        // share them.
        int progress_height = progressLeftBlue.getHeight();
        int progress_left_width = progressLeftBlue.getWidth();
        int progress_right_width = progressRightBlue.getWidth();
        int progress_center_height = progressCenterBlue.getHeight();

        int thumb_width = thumbBitmap.getWidth();
        int thumb_height = thumbBitmap.getHeight();

        int leftLength = 0;
        int centerLength = 0;
        int rightLength = 0;

        // For example, take width 1000, start 2000, end 5000 and value 4000. Playback gives left
        // 300 and right 700. Catchup gives left 200, center 300 and right 500. Normal gives left
        // 400 and right 600.
        switch (mode) {
            case playback:
                leftLength = (endValue - startValue) * getWidth() / 10000;
                rightLength = getWidth() - leftLength - centerLength;
                break;
            case catchup:
                leftLength = startValue * getWidth() / 10000;
                centerLength = (endValue - startValue) * getWidth() / 10000;
                rightLength = getWidth() - leftLength - centerLength;
                break;
            case normal:
            default:
                leftLength = value * getWidth() / 10000;
                rightLength = getWidth() - leftLength - centerLength;
                break;

        }

        if (getVisibility() == VISIBLE) {

            // The left cap takes the colour of the segment that covers the cap's width. It is grey
            // when the left segment reaches past the cap, blue when only left plus center does,
            // and white otherwise. In RTL the right-cap bitmaps are used because the rect is
            // mirrored.
            Bitmap bitmapLeft;
            if (RtlLayout.isRtl()) {
                bitmapLeft = progressRightGrey;
            } else {
                bitmapLeft = progressLeftGrey;
            }
            if (leftLength < progress_left_width) {
                if (RtlLayout.isRtl()) {
                    bitmapLeft = progressRightBlue;
                } else {
                    bitmapLeft = progressLeftBlue;
                }
            }
            if ((leftLength + centerLength) < progress_left_width) {
                if (RtlLayout.isRtl()) {
                    bitmapLeft = progressRightWhite;
                } else {
                    bitmapLeft = progressLeftWhite;
                }
            }
            // The cap's width is taken from whichever segments it overlaps, so the center pieces
            // start after the cap. For example, with cap 20, left 10 and center 30, center becomes
            // 20 and left becomes 0.
            if (leftLength > progress_left_width) {
                leftLength -= progress_left_width;
            } else if ((leftLength + centerLength) > progress_left_width) {
                centerLength -= progress_left_width - leftLength;
                leftLength = 0;
            } else {
                rightLength -= progress_left_width - leftLength - centerLength;
                leftLength = 0;
                centerLength = 0;
            }

            // The rect is centred vertically on the bar height. Its horizontal range, 0 to the cap
            // width, is passed to setMirroredRect.
            bounds.set(0, this.getHeight() / 2 - progress_height / 2, this.getWidth(), this.getHeight() / 2 + progress_height / 2);
            RtlLayout.setMirroredRect(bounds, 0, progress_left_width);
            canvas.drawBitmap(bitmapLeft, null, bounds, paint);

            // The right cap is white when the right segment reaches past its width, blue when only
            // center plus right does, and grey otherwise.
            Bitmap bitmapRight;
            if (RtlLayout.isRtl()) {
                bitmapRight = progressLeftWhite;
            } else {
                bitmapRight = progressRightWhite;
            }
            if (rightLength < progress_right_width) {
                if (RtlLayout.isRtl()) {
                    bitmapRight = progressLeftBlue;
                } else {
                    bitmapRight = progressRightBlue;
                }
            }
            if ((centerLength + rightLength) < progress_right_width) {
                if (RtlLayout.isRtl()) {
                    bitmapRight = progressLeftGrey;
                } else {
                    bitmapRight = progressRightGrey;
                }
            }

            // The right cap's width comes out of the right segment, or else out of center, or else
            // out of left.
            if (rightLength > progress_right_width) {
                rightLength -= progress_right_width;
            } else if ((centerLength + rightLength) > progress_right_width) {
                rightLength = 0;
                centerLength -= progress_right_width;
            } else {
                rightLength = 0;
                centerLength = 0;
                leftLength -= progress_right_width;
            }
            bounds.set(0, this.getHeight() / 2 - progress_height / 2, this.getWidth(), this.getHeight() / 2 + progress_height / 2);
            RtlLayout.setMirroredRect(bounds, getWidth() - progress_right_width, getWidth());
            canvas.drawBitmap(bitmapRight, null, bounds, paint);

            // The remaining lengths are drawn one after another, starting after the left cap: grey
            // for left, blue for center and white for right. Zero or negative lengths are skipped.
            if (leftLength > 0) {
                bounds.set(0, this.getHeight() / 2 - progress_height / 2, this.getWidth(), this.getHeight() / 2 + progress_height / 2);
                RtlLayout.setMirroredRect(bounds, progress_left_width, (progress_left_width + leftLength));
                canvas.drawBitmap(progressCenterGrey, null, bounds, paint);
            }
            if (centerLength > 0) {
                bounds.set(0, this.getHeight() / 2 - progress_height / 2, this.getWidth(), this.getHeight() / 2 + progress_height / 2);
                RtlLayout.setMirroredRect(bounds, (progress_left_width + leftLength), (progress_left_width + leftLength + centerLength));
                canvas.drawBitmap(progressCenterBlue, null, bounds, paint);
            }
            if (rightLength > 0) {
                bounds.set(0, this.getHeight() / 2 - progress_height / 2, this.getWidth(), this.getHeight() / 2 + progress_height / 2);
                RtlLayout.setMirroredRect(bounds, (progress_left_width + leftLength + centerLength), (progress_left_width + leftLength + centerLength + rightLength));
                canvas.drawBitmap(progressCenterWhite, null, bounds, paint);
            }

            // The thumb is centred on value and clamped inside the view. With width 1000 and thumb
            // 40, value 0 gives left edge 0, and value 10000 gives left edge min(960, 980), which
            // is 960.
            if (touchEnabled) {
                int thumbPos = (value * getWidth()) / 10000;
                int thumbPosLeft = Math.min(getWidth() - thumb_width, Math.max(0, thumbPos - thumb_width / 2));
                bounds.set(0, this.getHeight() / 2 - thumb_height / 2, this.getWidth(), this.getHeight() / 2 + thumb_height / 2);
                RtlLayout.setMirroredRect(bounds, thumbPosLeft, thumbPosLeft + thumb_width);
                canvas.drawBitmap(thumbBitmap, null, bounds, paint);
            }
        }
    }

    /**
     * Passing -1 for startValue, endValue or value keeps the current field. Mode and touchEnabled
     * are always replaced. postInvalidate lets the call come from a thread other than the UI
     * thread.
     */
    public final void setValues(int startValue, int endValue, int value, boolean touchEnabled, ViewMode mode) {
        String message = "HorizontalSeekBar.setValues = " + startValue + "/" + endValue + "/" + value + "/" + mode.name();
        setVisibility(VISIBLE);
        if (startValue != -1) {
            this.startValue = startValue;
        }
        if (endValue != -1) {
            this.endValue = endValue;
        }
        if (value != -1) {
            this.value = value;
        }
        this.mode = mode;
        this.touchEnabled = touchEnabled;
        postInvalidate();
    }

    /**
     * Returns the last value set, whether it came from touch or from setValues.
     */
    public final int getValue() {
        return value;
    }

    /**
     * Only one listener is held; a new call replaces it, and null stops the notifications.
     */
    public final void setListener(VolumeListener listener) {
        this.listener = listener;
    }
}
