/*
 * Remote-control activity for a device picked from a selector. Tagged buttons send RemoteKey
 * values through the first registered remote handler, and a dimmed layer with a text field acts as
 * the on-screen keyboard. onDeviceSelected stores the chosen device as currentDevice, enables the
 * power and keyboard buttons, and arms a one-time save of its host name. Device callbacks sync the
 * text field's title, masking, length limit, text and input mode from the device's TextInput. Most
 * UI changes from callbacks go through runOnUiThread. The keyboard flag survives recreation
 * through the saved state, and onDestroy detaches the listeners and stops the session.
 */
package com.lormeno.twintv.application2;

import android.app.Service;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Locale;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.contract.RemoteKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.input.TextInput;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.views.components.JoystickView;
import com.lormeno.twintv.ui2.views.components.RemoteTextView;

/**
 * A class representing the remote control screen
 */
public class RemoteScreen extends TwinTVBaseActivity implements
		com.lormeno.twintv.data2.contract.RemoteDeviceListener, com.lormeno.twintv.ui2.dialog.DeviceSelectionListener {

	/**
	 * Static, so it is shared by every instance of this screen; getScreenState returns it.
	 */
	private static NavigationCursor screenContext = null;

	private com.lormeno.twintv.data2.contract.RemoteDeviceManager remoteSession;
	private com.lormeno.twintv.ui2.dialog.RemoteDeviceSelector buttonHandler;
	/**
	 * Set in onDeviceSelected. Key sends go to this device, and device callbacks are compared
	 * against it with equals.
	 */
	com.lormeno.twintv.data2.model.RemoteDevice currentDevice;
	RemoteTextView inputView;
	RelativeLayout keyboardLayer;
	View keyboardButton;
	private View overlayView;
	TextView tvButtonTitle;
	TextView titleView;
	/**
	 * Records whether the keyboard layer is shown or being shown. toggleKeyboard checks it first,
	 * and onSaveInstanceState stores it.
	 */
	private boolean keyboardShowing;
	private boolean sendActiveDevice;
	private JoystickView joystickView;
	private Vibrator vibrator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// If the helper reports a missing view handler, the app is restarted and the rest of setup
		// is skipped.
		if (AndroidUtilities.isViewHandlerMissing()) {
			AndroidUtilities.restartApp();
			return;
		}
			

		// Pan mode shifts the window when the soft keyboard opens instead of resizing the layout.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		// Screens smaller than normal get the phone layout, with volume and channel strips sized
		// from the screen. Larger screens get the tablet layout with a joystick.
		if (!DisplayUtils.isNormalScreenOrLarger()) {
			setContentView(R.layout.screen_remote_phone);

			View volumeView = findViewById(R.id.remote_volume);
			View channelView = findViewById(R.id.remote_channel);
			if (DisplayUtils.isLandscape()) {
				RtlLayout.setMirroredPadding(volumeView, 0, 0, 0, 0);
				RtlLayout.setMirroredPadding(channelView, 0, 0, 0, 0);
				// In landscape, each strip is 0.15625 of the screen height wide and four times
				// that tall. For example, a height of 720 gives 112 by 450. In portrait the same
				// factors apply to the width, plus 15 density-scaled pixels of height.
				volumeView.getLayoutParams().width = (int) (DisplayUtils.getScreenHeight() * 0.15625f);
				volumeView.getLayoutParams().height = (int) (DisplayUtils.getScreenHeight() * 0.15625f * 4);
				channelView.getLayoutParams().width = (int) (DisplayUtils.getScreenHeight() * 0.15625f);
				channelView.getLayoutParams().height = (int) (DisplayUtils.getScreenHeight() * 0.15625f * 4);
			} else {
				volumeView.getLayoutParams().width = (int) (DisplayUtils.getScreenWidth() * 0.15625f);
				volumeView.getLayoutParams().height = (int) (DisplayUtils.getScreenWidth() * 0.15625f * 4) + DisplayUtils.scaleByDensity(15);
				channelView.getLayoutParams().width = (int) (DisplayUtils.getScreenWidth() * 0.15625f);
				channelView.getLayoutParams().height = (int) (DisplayUtils.getScreenWidth() * 0.15625f * 4) + DisplayUtils.scaleByDensity(15);
			}
		} else {
			setContentView(R.layout.screen_remote_tablet);

			joystickView = (JoystickView) findViewById(R.id.remote_joystickview);
			// Joystick clicks reach onClick here. Its id matches no case, so a tag on it, if set,
			// is sent as a key.
			joystickView.setOnClickListener(this);
		}

		keyboardLayer = new RelativeLayout(this);
		keyboardLayer.setLayoutParams(new TableLayout.LayoutParams(android.widget.TableLayout.LayoutParams.MATCH_PARENT, android.widget.TableLayout.LayoutParams.MATCH_PARENT));
		// Translucent black dims the remote behind the text field. The touch listener below
		// consumes every touch so the buttons underneath cannot be pressed.
		keyboardLayer.setBackgroundColor(Color.parseColor("#CC000000"));
		keyboardLayer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true; // intercept user events
			}

		});
		LinearLayout container = new LinearLayout(this);
		// On normal or larger screens the field container is half the screen width; otherwise it
		// is full width. It is pushed down a quarter of the screen height.
		RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
				DisplayUtils.isNormalScreenOrLarger()?DisplayUtils.getScreenWidth()/2:LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		containerParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		containerParams.setMargins(0, (int) (DisplayUtils.getScreenHeight() * 0.25), 0, 0);
		container.setLayoutParams(containerParams);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER);

		titleView = new ZWTextView(this, null, com.lormeno.twintv.R.style.s12_bold_white_shadow_grey);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleView.setLayoutParams(params);
		container.addView(titleView);

		inputView = new RemoteTextView(this);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
				DisplayUtils.isNormalScreenOrLarger()?DisplayUtils.getScreenWidth() / 2:LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		inputView.setLayoutParams(params2);
		// Keeps the input method from taking over the screen with its own extract editor, so the
		// field stays visible.
		inputView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		container.addView(inputView);

		keyboardLayer.addView(container);

		keyboardButton = (View) findViewById(R.id.remote_keyboard);
		tvButtonTitle = (TextView) findViewById(R.id.remote_tv_button_title);

		// The first remote handler becomes the session, and this screen registers with it for
		// device callbacks.
		remoteSession = HandlerRegistry.getInstance().getRemoteHandlers()[0];
		HandlerRegistry.getInstance().getRemoteHandlers()[0].addListener(this);

		buttonHandler = new com.lormeno.twintv.ui2.dialog.RemoteDeviceSelector(this, this);

		// Restores the keyboard state on recreation. The boolean goes through a string and back,
		// which keeps its value.
		if (savedInstanceState != null) {
			String keyboardToggle = savedInstanceState.getBoolean("isKeyboardShowing", false) + "";
			toggleKeyboard(Boolean.parseBoolean(keyboardToggle));
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored before super so the keyboard state is saved along with the rest of the instance
		// state.
		outState.putBoolean("isKeyboardShowing", keyboardShowing);

		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected final void onScreenReady() {
	}

	@Override
	public final NavigationCursor getScreenState() {
		return screenContext;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from opening.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.remote_keyboard:
			toggleKeyboard(!keyboardShowing);
			break;

		case R.id.remote_tv_button:
			buttonHandler.showAt(v);
			break;

		default:
			// Any other tagged view is a remote key. The device vibrates for 50 ms, and the tag,
			// lowercased with Locale.US, is looked up as a RemoteKey constant and sent to
			// currentDevice. For example, the tag "Abc" looks up the constant abc.
			if (v.getTag() != null) {
				v.getTag();
				if (vibrator != null) {
					vibrator.vibrate(50);
				}

				// A tag that names no constant makes valueOf throw. That exception, and any
				// failure inside sendKey, is caught and printed, so the click only vibrates.
				try {
					RemoteKey key = RemoteKey.valueOf(((String) v.getTag()).toLowerCase(Locale.US));
					remoteSession.sendKey(currentDevice, key);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Stores the current device's host name under remoteControl/activeDevice, once per
				// selection, at the first key sent to it.
				if (sendActiveDevice) {
					HandlerRegistry.getInstance().getPersistentStorageHandlers()[0].set("remoteControl", "activeDevice",
							currentDevice.getIpAddress().getHostName());
					sendActiveDevice = false;
				}
			} else {
				// Views without a tag are handed to the base activity's click handling.
				super.onClick(v);
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Intercept back button when keyboard is active
		if (keyboardShowing) {
			// Back first closes the keyboard layer; a second press leaves the screen.
			toggleKeyboard(false);
		} else {
			super.onBackPressed();
		}
	}

	synchronized void toggleKeyboard(boolean show) {
		// Does nothing when the keyboard is already in the requested state, when the screen is
		// finishing, or when no page_content view exists. Because of this guard, keyboardShowing
		// equals !show below.
		if (keyboardShowing != show && !isFinishing()) {
			ViewGroup layer = (ViewGroup) findViewById(R.id.page_content);

			if (layer != null) {
				AlphaAnimation animation;

				if (keyboardShowing) {
					animation = new AlphaAnimation(1.0f, 0.0f);
				} else {
					animation = new AlphaAnimation(0.0f, 1.0f);
				}

				// A 250 ms fade, with fillAfter so the layer keeps the final alpha when the fade
				// ends.
				animation.setDuration(250);
				animation.setFillAfter(true);

				if (!show) {
					// Hiding closes the soft input for the text field before fading out. The layer
					// is passed to KeyboardHideListener.
					final InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputMgr.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
					animation.setAnimationListener(new KeyboardHideListener(this, layer));
					keyboardLayer.startAnimation(animation);
					// The flag flips as the fade starts, not when it ends, so a second call during
					// the fade is checked against the new state.
					keyboardShowing = false;
				} else {
					// KeyboardHideListener takes the layer off again after hiding.
					if (keyboardLayer.getParent() == null) {
						layer.addView(keyboardLayer);
					}

					keyboardLayer.startAnimation(animation);
					animation.setAnimationListener(new KeyboardShowListener(this));
					keyboardShowing = true;
				}
			}
		}
	}

	@Override
	public final synchronized void onDeviceSelected(com.lormeno.twintv.data2.model.RemoteDevice remoteDevice) {
		// A null device, or a selection while finishing, is ignored.
		if (remoteDevice == null || isFinishing()) {
			return;
		}

		final ViewGroup layer = (ViewGroup) findViewById(R.id.page_content);
		if (layer != null) {

			// The dark overlay is built once, at 80% opacity. API 11 and up set the view alpha;
			// older versions set the background alpha to 204 (255 × 0.8).
			if (overlayView == null) {
				overlayView = new View(this);
				overlayView.setLayoutParams(
						new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				overlayView.setBackgroundColor(Color.BLACK);
				if (Build.VERSION.SDK_INT >= 11) {
					overlayView.setAlpha(0.8f);
				} else {
					overlayView.getBackground().setAlpha((int) (255 * 0.8f));
				}
			}

			// A new RemoteDevice built from the selected one becomes currentDevice, and the text
			// field is pointed at the selected device.
			currentDevice = new com.lormeno.twintv.data2.model.RemoteDevice(remoteDevice);
			inputView.setRemoteListener(remoteDevice);

			layer.removeView(overlayView);

			findViewById(R.id.remote_power).setEnabled(true);
			findViewById(R.id.remote_keyboard).setEnabled(true);

			// Passing currentDevice itself makes the equals check in onDeviceLost pass, so the new
			// device's name and text input are applied to the screen right away.
			onDeviceLost(currentDevice);
			// Arms the one-time host-name save done at the next key send.
			sendActiveDevice = true;

		}
	}

	@Override
	public final void onDeviceFound(com.lormeno.twintv.data2.model.RemoteDevice remoteDevice) {
		// Only acts once a device is selected. onDeviceLost then ignores the found device unless
		// it equals currentDevice.
		if (currentDevice != null) {
			onDeviceLost(remoteDevice);
		}

	}

	@Override
	public final synchronized void onDeviceLost(com.lormeno.twintv.data2.model.RemoteDevice remoteDevice) {
		// Only the current device is synced. Every piece of its TextInput that is not null updates
		// the field: masking, title, length limit and mode. A null text clears the field.
		if (remoteDevice.equals(currentDevice)) {
			Log.i("TWINTV", "RemoteScreen.changed: currentDevice: " + currentDevice + "");

			if (remoteDevice.getName() != null) {
				runOnUiThread(new UpdateLabelTask(this));
			}

			if (remoteDevice.getTextInput() != null) {

				final TextInput textInput = remoteDevice.getTextInput();

				if(textInput.isPassword() != null){
					if(textInput.isPassword()){
						runOnUiThread(new MaskPasswordTask(this));
					} else {
						runOnUiThread(new UnmaskPasswordTask(this));
					}
				}

				if(textInput.getTitle() != null){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							titleView.setText(textInput.getTitle());
						}
					});
				}

				if(textInput.getMaxLength() != null){
					InputFilter[] filterArray = new InputFilter[1];
					// A single length filter replaces any filters already on the field; for
					// example, a max length of 4 stops input at four characters.
					filterArray[0] = new InputFilter.LengthFilter(textInput.getMaxLength());
					inputView.setFilters(filterArray);
				}

				if (textInput.getText() != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The text is replaced only when it differs from what the field holds,
							// so an identical update leaves the field unchanged.
							if (!textInput.getText().equals(inputView.getEditableText().toString())) {
								inputView.setTextSilently(textInput.getText());
							}
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							inputView.setText("");
						}
					});
				}

				if (textInput.getMode() != null) {
					switch (textInput.getMode()) {
					case text:
						runOnUiThread(new ShowTextInput(this));
						break;
					case number:
						runOnUiThread(new ShowNumberInput(this));
						break;
					// Mode none closes the keyboard layer and hides its button.
					case none:
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								toggleKeyboard(false);
								keyboardButton.setVisibility(View.GONE);
							}
						});
						break;
					default:
						break;
					}
				}
			}
			// Merges the reported state into currentDevice after the UI updates have been queued.
			currentDevice.updateFrom(remoteDevice);

		}

	}

	@Override
	public final void onDeviceConnected(com.lormeno.twintv.data2.model.RemoteDevice remoteDevice) {
	}

	@Override
	public final void onDeviceDisconnected(com.lormeno.twintv.data2.model.RemoteDevice remoteDevice) {
		// Shows the connection-lost dialog only for the current device and only while the screen
		// is not finishing.
		if (remoteDevice.equals(currentDevice) && !isFinishing()) {
			runOnUiThread(new ConnectionLostDialog(this));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// null when onCreate returned early to restart the app
		if (remoteSession != null) {
			remoteSession.removeListener(this);
			remoteSession.removeListener(buttonHandler);
			remoteSession.stop();
		}
	}

}
