/*
 * Shows the top settings page once the app-state check passes, hands the launching intent to
 * takeActionCallback, then inflates settings_main and sets the plain settings title.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

public class SettingsMain extends AbstractSettingsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if( AndroidUtilities.isViewHandlerMissing() ) {
			AndroidUtilities.restartApp();
			return;
		}
		// Runs only when the restart check passed and before the layout is inflated, with null as
		// the second argument.
		TwinTVBaseActivity.takeActionCallback(this.getIntent(), null);

		setContentView(R.layout.settings_main);
		TextView title = (TextView) findViewById(R.id.page_title);
		// The title has no suffix, and unlike the subpages no back button or icon is configured
		// here.
		title.setText( Application.getString(TextKey.settingsTitle) );
	}
}
