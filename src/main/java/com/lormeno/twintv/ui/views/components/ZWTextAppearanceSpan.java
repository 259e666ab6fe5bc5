/*
 * TextAppearanceSpan that, on both the drawing and the measuring paint, replaces the base typeface
 * with the app typeface for the span's text style. Drawing and measuring are kept identical so
 * measured text matches what is drawn.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import com.lormeno.twintv.ui.layout.TypefaceManager;

public class ZWTextAppearanceSpan extends TextAppearanceSpan {
    public ZWTextAppearanceSpan(final Context context, final int appearance) {
        super(context, appearance);
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        TypefaceManager.setPaintTypeface(ds, this.getTextStyle());
        // The span's text size is set only when it is positive, so a span without a size keeps the
        // size the paint already had.
        if (getTextSize() > 0) {
            ds.setTextSize(getTextSize());
        }
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        // Apply the base measure settings, then the app typeface for the text style.
        super.updateMeasureState(paint);
        TypefaceManager.setPaintTypeface(paint, this.getTextStyle());
        if (getTextSize() > 0) {
            paint.setTextSize(getTextSize());
        }
    }
}
