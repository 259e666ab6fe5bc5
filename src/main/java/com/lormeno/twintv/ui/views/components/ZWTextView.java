/*
 * TextView with the app typeface, a default gravity and an optional all-capitals mode read from
 * the allcapitals attribute. Each constructor runs initAttributes after the base constructor. The
 * overridden setText upper-cases every text set while the flag is on, and setTextAppearance can
 * switch the flag when its style defines the attribute.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TypefaceManager;

public class ZWTextView extends TextView {
    private boolean allCaps = false;

    public ZWTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initAttributes(attrs);
    }

    public ZWTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        initAttributes(attrs);
    }

    public ZWTextView(final Context context) {
        super(context);

        initAttributes(null);
    }

    private void initAttributes(AttributeSet attrs) {
        TypefaceManager.applyTypeface(this);

        final int[] attrsArray = new int[] {
            android.R.attr.gravity,
            R.attr.allcapitals
        };

        final TypedArray ta = getContext().obtainStyledAttributes(attrs, attrsArray);
        // Returns -1 when no gravity attribute is present, which marks it as unset.
        final int gravity     = ta.getInt(0, -1);

        // Without attributes, or with no gravity given, the text is vertically centred and aligned
        // to the layout's start side.
        if ((attrs == null) || (gravity == -1)) {
            this.setGravity(Gravity.CENTER_VERTICAL | RtlLayout.getStartGravity());
        }
        this.allCaps = ta.getBoolean(1, false);
        // The base constructor set any XML text before the flag was read, so setting the text
        // again passes it through the upper-casing setText.
        if (this.allCaps) {
            setText(getText());
        }

        ta.recycle();
    }

    @Override
    public void setTextAppearance(final Context context, final int resid) {
        super.setTextAppearance(context, resid);

        TypefaceManager.applyTypeface(this);
        TypedValue val = new TypedValue();
        // The flag changes only when the appearance style defines allcapitals; otherwise the earlier value
        // stays.
        final TypedArray ta = context.obtainStyledAttributes(resid, new int[] { R.attr.allcapitals });
        if (ta.getValue(0, val)) {
            // Changing the flag affects only later setText calls; text already shown keeps its
            // case.
            this.allCaps = (val.data != 0);
        }
        ta.recycle();
    }
    
    @Override
    public void setText(final CharSequence text, final BufferType type) {
        // Upper-casing uses the default locale. A null text is passed through unchanged.
        super.setText(allCaps && text != null ? text.toString().toUpperCase() : text, type);
    }


}
