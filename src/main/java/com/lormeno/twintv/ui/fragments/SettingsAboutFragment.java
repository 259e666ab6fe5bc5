/*
 * Settings page that inflates the about layout and fills page_text with a localized version label
 * followed by the app version. When the host activity has a page_title view, it also writes a
 * settings/about heading into it.
 */
package com.lormeno.twintv.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;

public class SettingsAboutFragment extends TwinTVBaseFragment {

    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment_about, container, false);

        TextView pageTitle = (TextView) getActivity().findViewById(R.id.page_title);
        // The title view is looked up in the activity rather than in rootView, and it is only set
        // when the activity's layout contains one.
        if (pageTitle != null) {
            pageTitle.setText(Application.getString(TextKey.settingsTitle) + ":" + Application.getString(TextKey.settingsAboutTitle));
        }

        TextView pageText = (TextView) rootView.findViewById(R.id.page_text);
        pageText.setText(Application.getString(TextKey.settingsAboutVersion) + " " + AndroidUtilities.getAppVersion());

        return rootView;
    }

    @Override
    final ScreenInfo getScreenInfo() {
        // Identifies this screen as SettingsAbout for the base fragment; the other two fields are
        // null.
        return new ScreenInfo(null, "SettingsAbout", null);
    }
}
