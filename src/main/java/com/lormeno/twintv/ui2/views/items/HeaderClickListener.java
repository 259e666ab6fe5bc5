/*
 * Click listener that shows the HeaderView's action manager anchored to whichever view was
 * clicked.
 */
package com.lormeno.twintv.ui2.views.items;

import android.view.View;

final class HeaderClickListener implements View.OnClickListener {
	final HeaderView headerView;

	HeaderClickListener(HeaderView headerview) {
		this.headerView = headerview;
	}

	@Override
	public final void onClick(View view) {
		headerView.actionManager.showAt(view);
	}
}
