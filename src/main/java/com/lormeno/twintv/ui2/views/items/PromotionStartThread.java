package com.lormeno.twintv.ui2.views.items;

/**
 * Starts the promotions the first time they are shown: the scroll timer reveals the view and then
 * hands over to the rotator. The timer needs the UI thread, so it is posted there.
 */
final class PromotionStartThread extends Thread {

	final PromotionCatalogView view;

	PromotionStartThread(PromotionCatalogView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.post(new Runnable() {
			@Override
			public void run() {
				PromotionCatalogView.started = true;
				new PromotionScrollTimer(view).start();
			}
		});
	}
}
