/*
 * Popup dialog listing remote devices, one clickable row each, and tracking which one is selected.
 * The device list, the selection and the autoSelected flag are static, so they outlive a single
 * dialog and are shared with the helper runnables. Manager callbacks update that list and post row
 * changes: found and lost events rename matching rows, connects add a row and may select it,
 * disconnects remove a row and reselect. Every selection goes through setCurrentDevice, which
 * forwards non-null devices to the DeviceSelectionListener.
 */
package com.lormeno.twintv.ui2.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.contract.RemoteDeviceListener;
import com.lormeno.twintv.data2.contract.RemoteDeviceManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.Iterator;
import java.util.List;

public final class RemoteDeviceSelector extends BasePopupDialog implements RemoteDeviceListener {

	/**
	 * Holds the list returned by getRemoteDevices; being static, each new selector replaces it and
	 * the runnables reach it without an instance.
	 */
	static List devices;
	/**
	 * Kept across dismissals so a reopened selector restores it; null means nothing is selected.
	 */
	static RemoteDevice currentDevice;
	/**
	 * Set when the selected device is disconnected; while set, onDeviceConnected does not select a
	 * new device even when nothing is selected.
	 */
	static boolean autoSelected;
	/**
	 * Row container; each child is a TextView tagged with its RemoteDevice, and rows are matched
	 * to devices by that tag.
	 */
	LinearLayout deviceList;

	/**
	 * First remote handler from the registry; rows are loaded through it and its callbacks arrive
	 * here.
	 */
	private RemoteDeviceManager deviceManager;
	private DeviceSelectionListener selectionListener;
	/**
	 * Main-thread handler used to post row additions, removals and selections coming from manager
	 * callbacks.
	 */
	private Handler handler;

	// Used by ShowDeviceRunnable to add a device row
	static void addDevice(RemoteDeviceSelector selector, RemoteDevice device) {
		// addDeviceView is private, so this static method is how the runnable reaches it.
		selector.addDeviceView(device);
	}

	/**
	 * Registers for device events, for as long as its screen lives (the dialog is shown again and
	 * again, and RemoteScreen.onDestroy unregisters it), then builds one row per known device and
	 * restores or picks a selection. Registering first lets each row's load reach it.
	 */
	public RemoteDeviceSelector(Context context,
            final DeviceSelectionListener selector) {
		super(context);
		setMenuName("RemoteDeviceSelector");
		setButtonName("TvButton");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.d_action_menu);

		// Fixed minimum width for the menu
		findViewById(R.id.actionmenu).setMinimumWidth(DisplayUtils.scaleByDensity(260));

		deviceList = (LinearLayout)findViewById(R.id.d_action_menu_list);

		TextView title = (TextView)findViewById(R.id.d_action_menu_title);
		TextView cancel = (TextView)findViewById(R.id.d_action_menu_cancel);
		// The cancel row is wired only when both the title and cancel views exist in the layout.
		if (title != null && cancel != null) {
			cancel.setText(Application.getString(TextKey.genCancel));
			cancel.setOnClickListener(new CancelClickListener(this));
		}
		setCanceledOnTouchOutside(true);

		handler = AndroidUtilities.getHandler();

		this.selectionListener = selector;
		deviceManager = HandlerRegistry.getInstance().getRemoteHandlers()[0];
		devices = deviceManager.getRemoteDevices();
		deviceManager.addListener(this);

		for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
			RemoteDevice iterated = (RemoteDevice) iterator.next();

			addDeviceView(iterated);
		}

		// A selection from an earlier dialog is kept and re-sent to the new listener. Otherwise
		// the box last used (remoteControl/activeDevice) is selected, or else the first device;
		// with no devices the selection stays null.
		if (currentDevice != null) {
			setCurrentDevice(currentDevice);
		} else if (devices.size() > 0) {
			String device = HandlerRegistry.getInstance().getPersistentStorageHandlers()[0].get(
					"remoteControl", "activeDevice");

			if (device != null) {
				for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
					RemoteDevice iterated = (RemoteDevice) iterator.next();

					// Compares the stored value with the host name of each device's IP address;
					// there is no break, so with several matches the last one wins and every match
					// notifies the listener.
					if (device.equals(iterated.getIpAddress().getHostName())) {
						setCurrentDevice(iterated);
					}
				}
			}
			// Falls back to the first device when nothing was stored or no host name matched.
			if (currentDevice == null) {
				setCurrentDevice((RemoteDevice) devices.get(0));
			}
		}
	}

	public final void showAt(View view) {
		// Large screens get a fixed 260dp-wide popup anchored below the view; other screens get a
		// full-width sheet at the bottom.
		if (DisplayUtils.isLargeScreen()) {
			Rect rect = new Rect();
			view.getGlobalVisibleRect(rect);

			WindowManager.LayoutParams attributes = getWindow().getAttributes();
			attributes.gravity = Gravity.TOP | RtlLayout.getStartGravity();

			// Calculate x position so that middle of popup is under middle of itemview
			attributes.x = rect.left - (DisplayUtils.scaleByDensity(260) / 2) + rect.width() / 2;
			// Example for the x line: if scaleByDensity(260) returns 520, an anchor with left 100
			// and width 80 gives x = 100 - 260 + 40 = -120. With TOP gravity, y = rect.bottom puts
			// the popup's top at the anchor's bottom edge.
			attributes.y = rect.bottom;
			getWindow().setAttributes(attributes);
			getWindow().setLayout(DisplayUtils.scaleByDensity(260), WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			getWindow().setGravity(Gravity.BOTTOM);
		}

		show();
	}

	/**
	 * Builds one full-width, centered row with 2dp margins, tags it with the device so later
	 * renames and removals can find it, then asks the manager to load the device.
	 */
	private void addDeviceView(RemoteDevice device) {
		Drawable drawable = getContext().getResources().getDrawable(R.drawable.btn_popover_bg_sel);
		TextView view = new ZWTextView(getContext());
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		RtlLayout.setMirroredMargins(layoutParams,DisplayUtils.scaleByDensity(2), DisplayUtils.scaleByDensity(2),
						DisplayUtils.scaleByDensity(2), DisplayUtils.scaleByDensity(2));
		view.setLayoutParams(layoutParams);
		view.setText(device.getName());
		view.setBackgroundDrawable(drawable);
		view.setGravity(Gravity.CENTER);
		view.setTextAppearance(getContext(), R.style.btn_popover);
		view.setOnClickListener(new DeviceClickListener(this, device));
		view.setTag(device);
		deviceList.addView(view);

		deviceManager.load(device);
	}

	@Override
	public final void onDetachedFromWindow() {
		// Clears each row background's drawable callback so the drawables no longer refer back to
		// their views once the window is gone.
		LinearLayout deviceList = (LinearLayout) findViewById(R.id.d_action_menu_list);
		for (int i = 0; i < deviceList.getChildCount(); i++) {
			Drawable bg = deviceList.getChildAt(i).getBackground();
			bg.setCallback(null);
		}

		super.onDetachedFromWindow();
	}

	@Override
	public final void onDeviceFound(RemoteDevice device) {
		// Found and lost are handled alike: both refresh the matching row's label and copy the
		// event's data into the stored device.
		onDeviceLost(device);
	}

	@Override
	public final void onDeviceLost(RemoteDevice device) {
		// Matched by equals, so the event may carry a different object than the stored one; only
		// the first match is updated and unknown devices are ignored. The label uses the event
		// device's name, so queuing it before updateFrom does not change the text shown.
		for (Iterator iterator = devices.iterator(); iterator.hasNext();) {
			RemoteDevice iterated = (RemoteDevice) iterator.next();

			if (iterated.equals(device)) {
				notifyDeviceChanged(iterated, device);
				iterated.updateFrom(device);
				return;
			}
		}
	}

	/**
	 * The parameter shadows the static currentDevice field; here it is the stored device matched
	 * against each row's tag.
	 */
	private void notifyDeviceChanged(RemoteDevice currentDevice, RemoteDevice changedDevice) {
		for (int i = 0; i < deviceList.getChildCount(); i++) {
			if (currentDevice.equals(deviceList.getChildAt(i).getTag())) {
				// Posted through the activity so callbacks from other threads change the views on
				// the UI thread.
				AndroidUtilities.getActivity().runOnUiThread(new DeviceTextUpdater(this, i, changedDevice));
			}
		}
	}

	@Override
	public final void onDeviceConnected(RemoteDevice newDevice) {
		if (newDevice == null) {
			return;
		}

		// The device joins the shared list at once, but its row appears only when the posted
		// runnable runs.
		devices.add(newDevice);
		handler.post(new ShowDeviceRunnable(this, newDevice));

		// Selects the new device only when nothing is selected and autoSelected has not been set
		// by a disconnect.
		if (currentDevice == null && !autoSelected) {
			handler.post(new SelectDeviceRunnable(this, newDevice));
		}
	}

	@Override
	public final void onDeviceDisconnected(RemoteDevice removedDevice) {
		// Devices missing from the shared list are ignored; the runnable removes the row and drops
		// the list entry only if it finds a row tagged with the device.
		if (removedDevice == null || !devices.contains(removedDevice)) {
			return;
		}

		handler.post(new RemoveDeviceRunnable(this, removedDevice));
	}

	/**
	 * Stores the selection even when null, but notifies the listener only for a non-null device
	 * and only if a listener was given.
	 */
	final void setCurrentDevice(RemoteDevice device) {
		currentDevice = device;
		if (currentDevice != null && selectionListener != null) {
			selectionListener.onDeviceSelected(currentDevice);
		}
	}
}
