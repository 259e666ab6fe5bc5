/*
 * A RelativeLayout that, on its first draw with a nonzero size and no background, paints
 * R.drawable.background into an RGB_565 bitmap of its own size and sets that bitmap as its
 * background. On detach, it clears the background's callback.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.lormeno.twintv.R;

public class MyRelativeLayout extends RelativeLayout {


    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Waits until layout gives a positive size, since Bitmap.createBitmap rejects zero
        // dimensions.
        if (getWidth() > 0 && getHeight() > 0) {
            // Runs only once: after this the background is non-null, so a later size change keeps
            // the first bitmap.
            if (getBackground() == null) {
                Paint paint = new StyledPaint();
                paint.setDither(true);
                Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
                Canvas bitmapCanvas = new Canvas(bitmap);
                // The resource must be a BitmapDrawable, or the cast throws.
                BitmapDrawable background = (BitmapDrawable) getResources().getDrawable(R.drawable.background);
                background.setBounds(new Rect(0, 0, getWidth(), getHeight()));
                background.draw(bitmapCanvas);
                setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }
        // Children are drawn after the background is in place.
        super.dispatchDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the callback stops the drawable from keeping a reference to this view after
        // detach.
        if (getBackground() != null) {
            getBackground().setCallback(null);
        }
        super.onDetachedFromWindow();
    }
}
