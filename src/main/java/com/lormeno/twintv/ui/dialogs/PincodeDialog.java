package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui2.dialog.BasePopupDialog;

/**
 * Four-digit PIN entry popup. The ten digit buttons append to pin, and the four digit views redraw
 * it masked. OK and Cancel each record a ui trigger and dismiss the dialog; Cancel also sets
 * cancelled, and the back key sets backPressed. The outcome is left in the public fields pin,
 * cancelled and backPressed. There is no way to delete a digit once entered.
 */
public final class PincodeDialog extends BasePopupDialog implements View.OnClickListener
{
	/**
	 * Holds at most four characters, each '0' to '9'.
	 */
	public String pin = "";
	public boolean backPressed = false;
	public boolean cancelled = false;
	/**
	 * Index i displays character i of pin.
	 */
	private TextView[] digitViews;
	
	public PincodeDialog(Context ctx)
	{
		super(ctx);
		setMenuName("PincodePopup");
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.BLACK));
		setContentView(R.layout.d_pincode_popup);

		// The array's runtime type is ZWTextView[], so the four layout views must be ZWTextView;
		// storing a plain TextView would throw ArrayStoreException.
		digitViews = new ZWTextView[4];
		digitViews[0] = (TextView)findViewById(R.id.d_pincode_d1);
		digitViews[1] = (TextView)findViewById(R.id.d_pincode_d2);
		digitViews[2] = (TextView)findViewById(R.id.d_pincode_d3);
		digitViews[3] = (TextView)findViewById(R.id.d_pincode_d4);
		// Each entered digit is shown as a mask character instead of the digit itself.
		for(int i=0;i < digitViews.length;i++)
			digitViews[i].setTransformationMethod(PasswordTransformationMethod.getInstance());

		TextView cancelButton = (TextView)findViewById(R.id.d_pincode_cancel);
		TextView okButton = (TextView)findViewById(R.id.d_pincode_ok);
		TextView titleView = (TextView)findViewById(R.id.d_pincode_title);
		// Button and title labels come from the application's text table, not from the layout.
		cancelButton.setText(Application.getString(TextKey.genCancel));
		okButton.setText(Application.getString(TextKey.genOk));
		titleView.setText(Application.getString(TextKey.popupPincodeTitle));

		findViewById(R.id.d_pincode_0).setOnClickListener(this);
		findViewById(R.id.d_pincode_1).setOnClickListener(this);
		findViewById(R.id.d_pincode_2).setOnClickListener(this);
		findViewById(R.id.d_pincode_3).setOnClickListener(this);
		findViewById(R.id.d_pincode_4).setOnClickListener(this);
		findViewById(R.id.d_pincode_5).setOnClickListener(this);
		findViewById(R.id.d_pincode_6).setOnClickListener(this);
		findViewById(R.id.d_pincode_7).setOnClickListener(this);
		findViewById(R.id.d_pincode_8).setOnClickListener(this);
		findViewById(R.id.d_pincode_9).setOnClickListener(this);
		findViewById(R.id.d_pincode_cancel).setOnClickListener(this);
		findViewById(R.id.d_pincode_ok).setOnClickListener(this);
	}
	
	@Override
	public void show()
	{
		// BadTokenException is thrown when the dialog's window token is no longer valid; it is
		// swallowed, so the dialog simply does not appear.
		try
		{
			// show at the center
			WindowManager.LayoutParams wmlp = getWindow().getAttributes();
			wmlp.gravity = Gravity.CENTER;
			getWindow().setAttributes(wmlp);
		
			super.show();
		}			
		catch( WindowManager.BadTokenException e )
		{
			// suppress
		}
	}
	
	public void onClick(View v) 
	{
		switch( v.getId() )
		{
		case R.id.d_pincode_0: appendDigit('0'); break;
		case R.id.d_pincode_1: appendDigit('1'); break;
		case R.id.d_pincode_2: appendDigit('2'); break;
		case R.id.d_pincode_3: appendDigit('3'); break;
		case R.id.d_pincode_4: appendDigit('4'); break;
		case R.id.d_pincode_5: appendDigit('5'); break;
		case R.id.d_pincode_6: appendDigit('6'); break;
		case R.id.d_pincode_7: appendDigit('7'); break;
		case R.id.d_pincode_8: appendDigit('8'); break;
		case R.id.d_pincode_9: appendDigit('9'); break;
		
		case R.id.d_pincode_cancel:
			// Set before dismiss so anything reacting to the dismissal already sees the
			// cancellation.
			cancelled = true;
			setLastAction(new Trigger(TriggerType.ui, "Cancelbutton"));
			dismiss(); 
			break;
		// OK accepts whatever has been entered, including fewer than four digits or none.
		case R.id.d_pincode_ok: 
			setLastAction(new Trigger(TriggerType.ui, "Okbutton"));
			dismiss(); 
			break;
		}
	}
	
	private void appendDigit(char c)
	{
		// A fifth or later digit is ignored, but the views are still redrawn. For example, pin
		// "12" plus a tap on 3 gives "123", and views 0 to 2 show 1, 2 and 3.
		if( pin.length() < 4 )
			pin += c;
		
		for(int i=0;i < pin.length(); i++)
		{
			char pinCh = pin.charAt(i);
			digitViews[i].setText("" + pinCh);
		}
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Set after the base handling; the back key leaves cancelled false.
		backPressed = true;
	}
}
