/*
 * Holds the title view that getView looks up and stores as a row tag.
 */
package com.galsaren.dragndrop;

import android.widget.TextView;

final class ItemViewHolder {
    TextView titleView;
}
