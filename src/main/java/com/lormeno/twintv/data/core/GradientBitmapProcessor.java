/*
 * Image-loader post-processor that fades each bitmap through the app's gradient drawable;
 * AndroidUtilities exposes it as bitmapProcessor. It loads resources through AndroidUtilities'
 * current activity, so initialize must have run.
 */
package com.lormeno.twintv.data.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.views.components.StyledPaint;

final class GradientBitmapProcessor implements com.nostra13.universalimageloader.core.process.BitmapProcessor
{
    public final Bitmap process(final Bitmap src)
    {
        final int w = src.getWidth();
        final int h = src.getHeight();
        final Paint paint = new StyledPaint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        final Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        final Drawable gradDrawable = AndroidUtilities.getActivity().getResources().getDrawable(R.drawable.gradient);
        gradDrawable.setBounds(0, 0, w, h);
        gradDrawable.draw(canvas);
        // SRC_IN keeps the source colours but multiplies their alpha by the gradient's alpha
        // already on the canvas, so the gradient acts as a mask.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(src, 0, 0, paint);
        // The input bitmap is recycled here, so callers must use only the returned copy.
        src.recycle();
        return result;
    }
}
