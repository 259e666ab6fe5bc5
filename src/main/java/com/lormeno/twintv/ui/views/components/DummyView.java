package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Empty spacer view, placed by layouts (view_hlistcatalog) at the ends of a list.
 */
public class DummyView extends View {
    public DummyView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
}
