/*
 * Shows the view options page of the settings. It checks the app state, inflates settings_options
 * and sets the title to the settings title plus the options title. It then hides the page icon and
 * enables the optional back button with ViewOptionsBackClickListener.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

public class SettingsViewOptions extends AbstractSettingsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if( AndroidUtilities.isViewHandlerMissing() ) {
			AndroidUtilities.restartApp();
			return;
		}

		setContentView(R.layout.settings_options);

		TextView subtitle = (TextView) findViewById(R.id.page_title);
	    subtitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsOptionsTitle));
	    
	    View mockImage = findViewById(R.id.page_icon);
	    // The layout must contain page_icon, because the view is hidden without a null check.
	    mockImage.setVisibility(View.GONE);
	    
	    TextView backButton = (TextView) findViewById(R.id.page_back);
	    // The back button is made visible, labelled and wired only when settings_options contains
	    // it.
	    if( backButton != null ) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setText( Application.getString(TextKey.genBack) );
			backButton.setOnClickListener( new ViewOptionsBackClickListener(this) );
	    }
	}
}
