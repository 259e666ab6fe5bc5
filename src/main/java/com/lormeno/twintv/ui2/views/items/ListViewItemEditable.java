/*
 * Editable list row whose mode decides which of its two ViewSwitchers show and how the title is
 * anchored between them. setMode stores the mode first, then lays out the row; setChecked2 and
 * isChecked2 use the remove checkbox in edit mode and the add checkbox in either create mode.
 * handleCheckChanged reacts to both boxes: the remove box picks the right switcher's child, and
 * the add box shows or removes the right switcher and enables the row. The checkbox listeners are
 * attached in onFinishInflate.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.layout.RtlLayout;

/**
 * List item that can switch between a normal, an edit and a create mode.
 */
public class ListViewItemEditable extends RelativeLayout {

	// updates the item when one of its checkboxes changes state
	static void handleCheckChanged(ListViewItemEditable editable, CheckBox box, boolean checked) {
		// Boxes with any other id are ignored.
		switch (box.getId()) {
		case R.id.listview_item_editable_remove:
			{
				ViewSwitcher switcher = (ViewSwitcher) editable.findViewById(R.id.listview_item_editable_rightviewswitcher);
				if (checked) {
					switcher.setDisplayedChild(1);
					break;
				}
				switcher.setDisplayedChild(0);
				break;
			}
		// The add box also sets the row's enabled state, which recolors the title through
		// setEnabled.
		case R.id.listview_item_editable_checkbox:
			{
				ViewSwitcher switcher = (ViewSwitcher) editable.findViewById(R.id.listview_item_editable_rightviewswitcher);
				if (checked) {
					switcher.setVisibility(View.VISIBLE);
				} else {
					switcher.setVisibility(View.GONE);
				}
				switcher.setDisplayedChild(0);
				editable.setEnabled(checked);
				break;
			}
		default:
			break;
		}
	}

	public ListViewItemEditable(Context context) {
		super(context);
	}

	public ListViewItemEditable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Until setMode is called the mode is normal, so isChecked2 returns false and setChecked2 does
	 * nothing.
	 */
	private ItemMode mode = ItemMode.normal;
	private boolean editEnabled;

	@Override
	protected void onFinishInflate() {

		// Both checkboxes must exist in the inflated layout; a missing id gives null and the
		// listener call throws.
		final CheckBox addcheck = (CheckBox)findViewById(R.id.listview_item_editable_checkbox);
		addcheck.setOnCheckedChangeListener(new EditableCheckListener(this));

		final CheckBox remcheck = (CheckBox)findViewById(R.id.listview_item_editable_remove);
		remcheck.setOnCheckedChangeListener(new EditableCheckListener2(this));

		super.onFinishInflate();
	}

	/**
	 * Changes current mode of item
	 * @param editEnabled enable create new and edit in "edit mode"
	 */
	public final void setMode(ItemMode mode, boolean editEnabled) {
		// Stored before the layout work because the edit and create cases call isChecked2, which
		// reads the new mode.
		this.mode = mode;
		this.editEnabled = editEnabled;
		final ViewSwitcher left = (ViewSwitcher) findViewById(R.id.listview_item_editable_leftviewswitcher);
		final ViewSwitcher right = (ViewSwitcher) findViewById(R.id.listview_item_editable_rightviewswitcher);
		final View title = findViewById(R.id.listview_item_editable_title);
		final View arrow = findViewById(R.id.listview_item_editable_arrow);

		final RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
		switch (mode) {
		case normal:
			left.setVisibility(View.GONE);
			right.setVisibility(View.GONE);
			// addRule with one argument turns the rule on; the arrow's visibility is left as it
			// was.
			titleParams.addRule(RtlLayout.getEndRule());
			updateViewLayout(title, titleParams);
			break;
		case edit:
			if(editEnabled) {
				left.setVisibility(View.VISIBLE);
				left.setDisplayedChild(0);
				right.setVisibility(View.VISIBLE);
				// Child 1 is shown when the remove box is checked, the same choice
				// handleCheckChanged makes.
				right.setDisplayedChild(isChecked2() ? 1 : 0);
				arrow.setVisibility(View.VISIBLE);
				titleParams.addRule(RtlLayout.getEndFlag(), R.id.listview_item_editable_leftviewswitcher);
				titleParams.addRule(RtlLayout.getStartFlag(), R.id.listview_item_editable_rightviewswitcher);
				// A value of 0 clears the end rule, so the title is bounded by the two switchers
				// instead.
				titleParams.addRule(RtlLayout.getEndRule(), 0);
			} else {
				left.setVisibility(View.GONE);
				right.setVisibility(View.GONE);
				titleParams.addRule(RtlLayout.getEndRule());
				titleParams.addRule(RtlLayout.getStartRule());
			}
			updateViewLayout(title, titleParams);
			break;
		// Both create modes run the same steps, and the right switcher shows only while the add
		// box is checked; these cases change the title params in place without updateViewLayout.
		case create_edit:
			left.setVisibility(View.VISIBLE);
			left.setDisplayedChild(1);
			right.setVisibility(isChecked2() ? View.VISIBLE : View.GONE);
			right.setDisplayedChild(0);
			arrow.setVisibility(View.GONE);
			titleParams.addRule(RtlLayout.getEndFlag(), R.id.listview_item_editable_leftviewswitcher);
			titleParams.addRule(RtlLayout.getStartFlag(), R.id.listview_item_editable_rightviewswitcher);
			titleParams.addRule(RtlLayout.getEndRule(), 0);
			break;
		case create_new:
			left.setVisibility(View.VISIBLE);
			left.setDisplayedChild(1);
			right.setVisibility(isChecked2() ? View.VISIBLE : View.GONE);
			right.setDisplayedChild(0);
			arrow.setVisibility(View.GONE);
			titleParams.addRule(RtlLayout.getEndFlag(), R.id.listview_item_editable_leftviewswitcher);
			titleParams.addRule(RtlLayout.getStartFlag(), R.id.listview_item_editable_rightviewswitcher);
			titleParams.addRule(RtlLayout.getEndRule(), 0);
			break;
		default:
			break;
		} 
	}

	/**
	 * In normal mode nothing changes; a real state change fires that box's listener.
	 */
	public final void setChecked2(boolean bChecked) {
		switch (mode) {
		case edit:
			((CheckBox)findViewById(R.id.listview_item_editable_remove)).setChecked(bChecked);
			break;
		case create_edit:
			((CheckBox)findViewById(R.id.listview_item_editable_checkbox)).setChecked(bChecked);
			break;
		case create_new:
			((CheckBox)findViewById(R.id.listview_item_editable_checkbox)).setChecked(bChecked);
			break;
		default:
			break;
		} 
	}

	public final boolean isChecked2(){
		boolean bChecked = false;
		switch (mode) {
		case edit:
			bChecked = ((CheckBox)findViewById(R.id.listview_item_editable_remove)).isChecked();
			break;
		case create_edit:
			bChecked = ((CheckBox)findViewById(R.id.listview_item_editable_checkbox)).isChecked();
			break;
		case create_new:
			bChecked = ((CheckBox)findViewById(R.id.listview_item_editable_checkbox)).isChecked();
			break;
		default:
			break;
		} 
		return bChecked;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Enabled titles are black, disabled ones gray.
		if (enabled) {
			((TextView) findViewById(R.id.listview_item_editable_title)).setTextColor(Color.parseColor("#000000"));
		} else {
			((TextView) findViewById(R.id.listview_item_editable_title)).setTextColor(Color.parseColor("#a9a9a9"));
		}
		super.setEnabled(enabled);
	}

	public final boolean isEditable() {
		return editEnabled;
	}
}
