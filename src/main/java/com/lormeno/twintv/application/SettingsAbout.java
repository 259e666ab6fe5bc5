/*
 * Shows the About page of the settings once the startup check passes. It inflates its layout, sets
 * a title that combines the settings title with the About title, and turns on the back button,
 * wiring it to AboutBackClickListener.
 */
package com.lormeno.twintv.application;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;

public class SettingsAbout extends AbstractSettingsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if( AndroidUtilities.isViewHandlerMissing() ) {
            AndroidUtilities.restartApp();
            return;
        }

        setContentView(R.layout.settings_about);

        TextView title = (TextView) findViewById(R.id.page_title);
        // Unlike the other settings subpages, the two texts are joined by ":" with no following
        // space.
        title.setText(Application.getString(TextKey.settingsTitle) + ":" + Application.getString(TextKey.settingsAboutTitle));
        
        TextView backButton = (TextView) findViewById(R.id.page_back);
        
        // The back view is optional in the layout and is made visible, labelled and wired only
        // when present.
        if( backButton != null ) {
			backButton.setVisibility(View.VISIBLE);
			backButton.setText( Application.getString(TextKey.genBack) );
			
			backButton.setOnClickListener( new AboutBackClickListener(this) );
		}
    }

}
