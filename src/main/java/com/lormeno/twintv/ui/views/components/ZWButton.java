/*
 * Button that sets the app typeface in each constructor and again after any text appearance is
 * applied.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.lormeno.twintv.ui.layout.TypefaceManager;

public class ZWButton extends Button {
    public ZWButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypefaceManager.applyTypeface(this);
    }

    public ZWButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        TypefaceManager.applyTypeface(this);
    }

    public ZWButton(final Context context) {
        super(context);

        TypefaceManager.applyTypeface(this);
    }

    @Override
    public void setTextAppearance(final Context context, final int resid) {
        // A text appearance style can set its own typeface, so the app typeface is applied again
        // afterwards.
        super.setTextAppearance(context, resid);

        TypefaceManager.applyTypeface(this);
    }

}
