/*
 * A badge that inflates the menubadge layout into itself, shows a positive count as text and stays
 * hidden otherwise.
 */
package com.lormeno.twintv.ui2.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;

public class ZWBadgeView extends RelativeLayout {
	private int count = 0;
	private TextView label;

	/**
	 * Constructor
	 */
	public ZWBadgeView(Context context) {
		super(context);

		// Every constructor inflates, so label exists however the view is created.
		initViews();
	}

	/**
	 * Constructor
	 */
	public ZWBadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	/**
	 * Constructor
	 */
	public ZWBadgeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	/**
	 * inflate the view
	 */
	private void initViews() {
		inflate(getContext(), R.layout.menubadge, this);
	
		label = (TextView) findViewById(R.id.menu_badge);
		// The badge starts hidden until setCount gives it a positive value.
		this.setVisibility(View.GONE);
	}


	/**
	 * Set the count
	 */
	public final void setCount(int count) {
		this.count = count;

		// Zero and negative counts hide the badge, but they are still stored and returned by
		// getCount; the label keeps its previous text.
		if (count > 0) {
			label.setText(count + "");
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}


	/**
	 * Get the count
	 */
	public final int getCount() {
		return count;
	}

}
