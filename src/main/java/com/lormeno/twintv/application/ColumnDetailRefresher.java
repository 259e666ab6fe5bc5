package com.lormeno.twintv.application;

import android.view.View;

/**
 * Class ColumnDetailRefresher.
 *
 */
final class ColumnDetailRefresher implements Runnable {

    /**
     * Field detail.
     */
    final ColumnDetail detail;

    /**
     * Constructor ColumnDetailRefresher.
     * @param columnDetail ColumnDetail
     */
    ColumnDetailRefresher(final ColumnDetail columnDetail) {
        this.detail = columnDetail;
    }

    @Override
    public final void run() {
        // No source view is passed.
        this.detail.onListRefreshed((View) null);
    }
}
