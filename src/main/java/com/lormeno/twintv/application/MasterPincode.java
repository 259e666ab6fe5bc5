/*
 * Runs the screen where the user sets a four-digit master PIN by typing it twice. The OK button
 * and the Done or Enter key in the confirm field both lead to updateBackLayout. That method shows
 * a toast when the entries differ or are not four characters long. Otherwise it disables the OK
 * button and starts a PincodeUpdateTask on the pool. finishWithSuccess returns RESULT_OK with a
 * success flag to the caller, while the back key returns RESULT_CANCELED.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

public class MasterPincode extends TwinTVBaseActivity
		implements View.OnClickListener, TextView.OnEditorActionListener {

	// UI elements
	EditText firstPinField;
	EditText confirmPinField;
	Button okButton;

	// Reports the successfully set master PIN to the caller and closes the screen
	static void finishWithSuccess(MasterPincode pincode) {
		Intent intent = new Intent();
		intent.putExtra("com.lormeno.twintv.SetMasterPinSucceeded", true);
		pincode.setResult(Activity.RESULT_OK, intent);
		pincode.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returning here skips setContentView, so the layout is never inflated and the view fields
		// stay unassigned for this instance.
		if( AndroidUtilities.isViewHandlerMissing() ) {
			AndroidUtilities.restartApp();
			return;
		}

		setContentView(R.layout.masterpincode);
		RelativeLayout myTitleLayout = (RelativeLayout) findViewById(R.id.page_titlebar);
		// The cast requires the title bar's parent in the masterpincode layout to be a
		// FrameLayout; the updated params are set back so the centered gravity takes effect.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) myTitleLayout.getLayoutParams();
		params.gravity = Gravity.CENTER;
		myTitleLayout.setLayoutParams(params);

		firstPinField   = (EditText)findViewById(R.id.page_edit1);
		confirmPinField = (EditText)findViewById(R.id.page_edit2);
		okButton        = (Button)findViewById(R.id.page_ok);
		TextView titleTextView = (TextView)findViewById(R.id.page_text);
		TextView appendixTextView = (TextView)findViewById(R.id.page_text_appendix);

		okButton.setOnClickListener(this);
		firstPinField  .setTransformationMethod( PasswordTransformationMethod.getInstance());
		confirmPinField.setTransformationMethod( PasswordTransformationMethod.getInstance());

		firstPinField  .setHint( Application.getString(TextKey.masterPinHintOne) );
		confirmPinField.setHint( Application.getString(TextKey.masterPinHintTwo) );
		titleTextView.setText  ( Application.getString(TextKey.masterPinTitle)   );
		appendixTextView.setText( Application.getString(TextKey.masterPinHelp)  );
		okButton.setText( Application.getString(TextKey.genOk) );

		// Only the confirm field gets the editor listener, so Done on the first field does not
		// trigger validation.
		confirmPinField.setOnEditorActionListener(this);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected final void onScreenReady() {
	}

	@Override
	public final NavigationCursor getScreenState() {
		return null;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// The result is set before super.onBackPressed finishes the activity, so the caller
		// receives a cancel with an empty intent.
		setResult( Activity.RESULT_CANCELED, new Intent() );

		super.onBackPressed();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The OK button runs the same validation as the keyboard Done action.
		updateBackLayout();

	}

	@Override
	protected void onResume() {
		// Focus is cleared before the base class resumes, so the first field does not start out
		// focused when the screen comes back.
		firstPinField.clearFocus();
		super.onResume();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		// IME actions may arrive with a null event, hence the null check; a hardware Enter key
		// reaches here through the event. Returning true consumes the action.
		if (actionId == EditorInfo.IME_ACTION_DONE ||
				(event!=null &&	event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			updateBackLayout();
			result = true;
		}
		return result;
	}

	/* (non-Javadoc)
	 * Validates both PIN fields and starts the update when they match
	 */
	private void updateBackLayout() {
		String firstPinText  = firstPinField.getText().toString();
		String SecondPinText = confirmPinField.getText().toString();
		// This lookup uses the same id as the okButton field and hides it inside this method; this
		// view is the one passed to the task.
		View okButton = findViewById(R.id.page_ok);

		// Equality is checked before length: "1234" and "1243" give the no-match toast, "123"
		// twice gives the length toast, and "1234" twice starts the task.
		if( firstPinText != null && firstPinText.equals(SecondPinText) ) {
			if( SecondPinText == null || firstPinText.length() != 4 || SecondPinText.length() != 4 ) {
				Toast.makeText(this, Application.getString(TextKey.settingsMasterpinErrLength), Toast.LENGTH_SHORT).show();	
			}
			else {
				// The button is made unclickable before the task starts, so a second tap cannot
				// launch another update while this one runs.
				okButton.setClickable(false);
				PincodeUpdateTask changePinTask = new PincodeUpdateTask(this, firstPinText, okButton);
				changePinTask.executeOnPool();
			}
		} else {
			Toast.makeText(this, Application.getString(TextKey.settingsMasterpinErrNomatch), Toast.LENGTH_SHORT).show();
		}
	}

}
