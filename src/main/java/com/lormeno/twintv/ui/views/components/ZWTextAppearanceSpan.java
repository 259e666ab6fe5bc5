package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

import com.lormeno.twintv.ui.layout.TypefaceManager;

/**
 * Text appearance span that replaces the typeface with the app font for the span's text style.
 */
public class ZWTextAppearanceSpan extends TextAppearanceSpan {
    public ZWTextAppearanceSpan(final Context context, final int appearance) {
        super(context, appearance);
    }

    @Override
    public void updateDrawState(final TextPaint ds) {
        super.updateDrawState(ds);
        TypefaceManager.setPaintTypeface(ds, this.getTextStyle());
        ds.setTextSize(getTextSize());
    }

    @Override
    public void updateMeasureState(final TextPaint paint) {
        // Measuring only needs typeface and size, since those set the text metrics.
        TypefaceManager.setPaintTypeface(paint, this.getTextStyle());
        paint.setTextSize(getTextSize());
    }
}
