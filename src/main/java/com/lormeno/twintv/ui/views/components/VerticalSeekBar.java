/*
 * Draws a vertical volume bar on top of the layout's children and lets touches set its level. The
 * level is an integer where 0 is empty and 10000 is full. A touch maps its height above the bottom
 * into that range, notifies the VolumeListener and redraws, while setVolume changes the level from
 * code without notifying. dispatchDraw stacks a bottom cap, a stretched middle and a top cap up to
 * the level, then places a thumb bitmap centred on the level line.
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

public class VerticalSeekBar extends RelativeLayout {

    /**
     * Current level. Touches keep it between 0 and 10000, but setVolume stores any value as given.
     */
    private int volume;

    private VolumeListener volumeListener = null;
    Paint paint = new StyledPaint();
    Rect tempRect = new Rect();

    /**
     * Decoded from resources once for each instance and reused on every draw.
     */
    private Bitmap centerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volumebar_indication_center);
    private Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bttn_slider_normal);
    private Bitmap topBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volumebar_indication_top);
    private Bitmap bottomBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.volumebar_indication_bottom);

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent evt) {

        boolean consumed = false;
        // Down and move fall through into the up case, so every action except ACTION_CANCEL ends
        // with consumed set to true. A cancel leaves the volume unchanged.
        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                consumed = true;
            case MotionEvent.ACTION_MOVE:
                consumed = true;
            case MotionEvent.ACTION_UP:
                consumed = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                consumed = true;
                break;
        }
        if (consumed) {
            // Distance from the bottom, scaled to 0..10000. For example, height 200 and y 50 gives
            // 10000*150/200 = 7500. A touch outside the view is clamped to that range.
            volume = (int)(10000.0*(getHeight()-evt.getY())/getHeight());
            volume = Math.max(0, Math.min(10000, volume));
            if (this.volumeListener != null) {
                this.volumeListener.onVolumeChanged();
            }

            invalidate();
        }

        // Returns true even for a cancel, so the view keeps receiving the rest of the gesture
        // after a down.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        int bottomHeight = bottomBitmap.getHeight();
        int bottomWidth = bottomBitmap.getWidth();
        int topHeight = topBitmap.getHeight();
        int topWidth = topBitmap.getWidth();
        int thumbHeight = thumbBitmap.getHeight();
        int thumbWidth = thumbBitmap.getWidth();
        // Room for the middle segment between the two caps. With height 200 and caps 20 high each,
        // it is 160.
        int innerHeight = getHeight() - bottomHeight - topHeight;
        int innerWidth = centerBitmap.getWidth();

        if ( this.getVisibility() == VISIBLE)
        {
            // Level in pixels from the bottom edge: volume 5000 with height 200 gives 100.
            int level = (int)getVolume() * getHeight() / 10000;

            tempRect.set(getWidth() / 2 - bottomWidth / 2, getHeight() - bottomHeight, getWidth() / 2 + bottomWidth / 2, getHeight());
            canvas.drawBitmap(bottomBitmap, null, tempRect, paint);
            // What is left after the bottom cap is what the middle must cover. In the example, 100
            // - 20 leaves 80, so an 80-pixel middle is drawn, which uses up the level.
            level -= bottomHeight;

            if (level > 0) {
                int len = Math.min(level, innerHeight);
                tempRect.set(getWidth() / 2 - innerWidth / 2, getHeight() - bottomHeight - len, getWidth() / 2 + innerWidth / 2, getHeight() - bottomHeight);
                level -= len;
                canvas.drawBitmap(centerBitmap, null, tempRect, paint);

                // The top cap is drawn only when the level reaches past the bottom cap and the
                // whole middle, into the top cap's band.
                if (level > 0) {
                    tempRect.set(getWidth() / 2 - topWidth / 2, 0, getWidth() / 2 + topWidth / 2, topHeight);
                    canvas.drawBitmap(topBitmap, null, tempRect, paint);
                }
            }

            int v = getVolume() * getHeight() / 10000;
            // Sets the thumb's top so its centre sits on the level line, clamped to keep the thumb
            // inside the view. Height 200, level 100 and a 30-pixel thumb give 200 - 100 - 15 =
            // 85.
            v = Math.min(getHeight() - thumbHeight, Math.max(0, getHeight() - v - thumbHeight / 2));
            tempRect.set(getWidth() / 2 - thumbWidth / 2, v, getWidth() / 2 + thumbWidth / 2, v + thumbHeight);
            canvas.drawBitmap(thumbBitmap, null, tempRect, paint);
        }
    }


    public final void setVolume(int value) {
        if (value != volume) {
            volume = value;
            // An equal value skips the redraw. postInvalidate lets this be called off the UI
            // thread.
            postInvalidate();
        }
    }

    public final int getVolume() {
        return volume;
    }

    public final void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }
}
