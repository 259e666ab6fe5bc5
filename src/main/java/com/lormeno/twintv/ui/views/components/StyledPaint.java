package com.lormeno.twintv.ui.views.components;

import android.graphics.Paint;

import com.lormeno.twintv.ui.layout.TypefaceManager;

/**
 * Paint object that is styled to use our custom fonts.
 *
 */
public final class StyledPaint extends Paint {
    /**
     * Applies the app's default typeface.
     */
    public StyledPaint() {
        TypefaceManager.applyPaintDefault(this);
    }

    /**
     * Typeface is picked by the given style.
     */
    public StyledPaint(final int style) {
        TypefaceManager.setPaintTypeface(this, style);
    }
}
