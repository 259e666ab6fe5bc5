package com.lormeno.twintv.ui2.views.items;

final class DetailedCatalogRefreshRunnable implements Runnable {
    final DetailedCatalogView view;

    DetailedCatalogRefreshRunnable(DetailedCatalogView detailedcatalogview) {
        this.view = detailedcatalogview;
    }

    @Override
    public final void run() {
        // Exceptions from loadContent are printed and swallowed so the posted task never
        // throws.
        try {
            view.loadContent();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
