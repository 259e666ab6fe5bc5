/*
 * Fills a media item view's action controls with its popup buttons. doInBackground stores the
 * button list in view.items, empty for level-2 search items; getMediaType then either rebuilds a
 * LinearLayout container with one button per item, or, when no container is shown, puts the first
 * item's title on a label and uses an icon to signal further items. Controls set to GONE are
 * treated as absent, and clicks on the label or icon are handled by the view itself.
 */
package com.lormeno.twintv.ui.views.items;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWButton;

import java.util.ArrayList;

import junit.framework.Assert;

final class ItemButtonsTask extends AsyncTask2 {

	final AbstractMediaItemView view;

	ItemButtonsTask(AbstractMediaItemView view) {
		this.view = view;
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Any level other than LEVEL2SEARCHITEM, including null, gets the available buttons.
		if (view.catalogLevel == null
				|| view.catalogLevel != CatalogLevel.LEVEL2SEARCHITEM)
			view.items = view.getAvailableButtons();
		else
			view.items = new ArrayList<PopupButton>();
		return null;
	}

	/**
	 * Reads view.items, so the list must already be set, as doInBackground does.
	 */
	@Override
	protected void getMediaType(Object result) {
		View buttonContainer = view.buttonsView;
		TextView labelView = view.buttonView;
		View iconView = view.actionView;
		// GONE controls are nulled so the branches below ignore them; INVISIBLE ones still count.
		if (buttonContainer != null
				&& buttonContainer.getVisibility() == View.GONE)
			buttonContainer = null;
		if (labelView != null && labelView.getVisibility() == View.GONE)
			labelView = null;
		if (iconView != null && iconView.getVisibility() == View.GONE)
			iconView = null;
		Assert
				.assertTrue(buttonContainer == null
						|| (buttonContainer instanceof LinearLayout));
		Assert.assertTrue(labelView == null
				|| (labelView instanceof TextView));
		Assert.assertTrue(iconView == null
				|| (iconView instanceof ImageView));

		if (buttonContainer != null) {
			// A shown container rules out a shown label or icon; the assertion fails otherwise.
			Assert.assertTrue(labelView == null
					&& iconView == null);
			LinearLayout buttonLayout = (LinearLayout) buttonContainer;
			// Existing buttons are removed first so repeated runs do not stack duplicates.
			buttonLayout.removeAllViews();
			for (int ii = 0; ii < view.items.size(); ++ii) {
				PopupButton item = view.items.get(ii);
				Button button = new ZWButton(view.getContext(), null);
				button.setSingleLine();
				button.setBackgroundResource(R.drawable.btn_bg_sel);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only the last margin argument is non-zero, 12 scaled by screen density; mirrored
				// margins follow the layout direction.
				RtlLayout.setMirroredMargins(layoutParams, 0, 0, 0, DisplayUtils
						.scaleByDensity(12));
				button.setLayoutParams(layoutParams);
				button.setTextColor(view.getResources().getColor(
						android.R.color.white));
				button.setText(item.getTitle());
				button.setOnClickListener(new ItemButtonClickListener(this,
						item));
				button.setOnLongClickListener(new ItemButtonLongClickListener(
						this));
				buttonLayout.addView(button);
			}
		} else if (iconView != null) {
			// With no buttons, the icon and label are hidden but keep their space.
			if (view.items.size() == 0) {
				iconView.setVisibility(View.INVISIBLE);
				if (labelView != null)
					labelView.setVisibility(View.INVISIBLE);
			} else {
				// iconView passed the GONE filter above, so this holds here.
				boolean hasIconView = iconView.getVisibility() != View.GONE;
				if (labelView != null) {
					labelView.setText(view.items.get(0).getTitle());
					labelView.setVisibility(View.VISIBLE);
					labelView.setOnClickListener(view);
					labelView.setOnLongClickListener(view);
					// With the label showing the first button, the icon appears only if a second
					// exists: 3 items show label and icon, 1 item shows the label alone.
					if (hasIconView)
						iconView
								.setVisibility(view.items.size() > 1 ? View.VISIBLE
										: View.INVISIBLE);
				} else if (hasIconView)
					iconView
							.setVisibility(view.items.size() == 0 ? View.INVISIBLE
									: View.VISIBLE);
				// The view is the listener, so it decides what a click on the icon does.
				iconView.setOnClickListener(view);
				iconView.setOnLongClickListener(view);
			}
		}
	}
}
