/*
 * Shows the settings page for changing the master PIN. After the app-state check it inflates
 * settings_masterpin and sets the title to the settings title plus the master-PIN title. It also
 * hides the page icon and makes the back button visible, wired to
 * ChangeMasterPinBackClickListener.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

public class SettingsChangeMasterPin extends AbstractSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On failure the app restarts and this method returns before any layout is inflated.
        if( AndroidUtilities.isViewHandlerMissing() ) {
            AndroidUtilities.restartApp();
            return;
        }

        setContentView(R.layout.settings_masterpin);
        TextView subtitle = (TextView) findViewById(R.id.page_title);
        subtitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsMasterpinTitle));
        
        View mockImage = findViewById(R.id.page_icon);
        // page_icon is required in settings_masterpin, because the result is used without a null
        // check.
        mockImage.setVisibility(View.GONE);
        
        TextView backButton = (TextView) findViewById(R.id.page_back);
        // The back button is configured only when the layout provides it.
        if( backButton != null ) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setText( Application.getString(TextKey.genBack) );
			backButton.setOnClickListener( new ChangeMasterPinBackClickListener(this) );
        }
    }
}
