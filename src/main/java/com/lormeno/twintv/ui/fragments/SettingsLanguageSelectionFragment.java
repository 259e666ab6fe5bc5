/*
 * Settings page for choosing the UI language from the customer's list. onCreateView adds one
 * clickable text row per language to page_languages in list order and marks the active language's
 * row selected. On OK, onClick reads the selection back by child position and sets the customer's
 * language. If the language changed, it logs the change, sends the two broadcasts, starts Splash
 * and finishes the activity.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.List;

public class SettingsLanguageSelectionFragment extends TwinTVBaseFragment implements View.OnClickListener {

    View rootView;

    /**
     * Kept as fields because onClick reads languageList's children after the view has been built.
     */
    Button okButton;
    TextView descriptionView;
    LinearLayout languageList;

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
        rootView = inflater.inflate(R.layout.settings_fragment_languageselection, container, false);

        TextView pageTitle = (TextView) getActivity().findViewById(R.id.page_title);
        if (pageTitle != null) {
            pageTitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsLanguageTitle));
        }

        okButton = (Button) rootView.findViewById(R.id.page_ok);
        descriptionView = (TextView) rootView.findViewById(R.id.page_text);
        languageList = (LinearLayout) rootView.findViewById(R.id.page_languages);

        okButton.setOnClickListener(this);

        descriptionView.setText(Application.getString(TextKey.settingsLanguageDlgTitle));
        okButton.setText(Application.getString(TextKey.genOk));

        // Order matters: onClick maps child i of languageList back to languages.get(i), so the
        // list must not change between building the rows and pressing OK.
        List<String> languages = UserSession.getInstance().getCustomer().getLanguages();
        String activeLanguage = UserSession.getInstance().getCustomer().getLanguage().toString();

        for (int i = 0; i < languages.size(); i++) {
            String lang = languages.get(i);

            int id;
            // The background depends on position so the rows form one group: with three languages
            // they get top, mid and bottom, and a lone language gets the single background.
            if (languages.size() == 1) {
                id = R.drawable.form_single_bg_sel;
            } else if (i == 0) {
                id = R.drawable.form_top_bg_sel;
            } else if (i == languages.size() - 1) {
                id = R.drawable.form_bottom_bg_sel;
            } else {
                id = R.drawable.form_mid_bg_sel;
            }

            Drawable drawable = getResources().getDrawable(id);
            TextView view = new ZWTextView(getActivity());
            view.setText(Application.getLanguageString(lang));
            view.setBackgroundDrawable(drawable);
            RtlLayout.setMirroredPadding(view, DisplayUtils.scaleByDensity(20), 0, 0, 0);
            // The plain style is applied first and then replaced for the active row, so only that
            // row ends up bold white.
            view.setTextAppearance(getActivity(), R.style.s12_normal_black);
            // Each row gets its own listener, and each listener is given this fragment.
            view.setOnClickListener(new LanguageClickListener(this));

            if (lang.equals(activeLanguage)) {
                view.setSelected(true);
                view.setTextAppearance(getActivity(), R.style.s12_bold_white_shadow_black);
            }

            languageList.addView(view);
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        List<String> languages = UserSession.getInstance().getCustomer().getLanguages();
        String activeLanguage = UserSession.getInstance().getCustomer().getLanguage();
        String newLanguage = null;

        // If several rows are selected, the last one wins, because each match overwrites both the
        // customer's language and newLanguage.
        for (int i = 0; i < languageList.getChildCount(); i++) {
            if (languageList.getChildAt(i).isSelected()) {
                UserSession.getInstance().getCustomer().setLanguage(languages.get(i));
                newLanguage = languages.get(i);
            }
        }

        // With no selected row, or an unchanged language, nothing is logged and the page stays
        // open, though setLanguage may already have been called with the same value.
        if (newLanguage != null && !newLanguage.equals(activeLanguage)) {
            // log the changed language
            String[] params = new String[4];
            // Only the first two of the four slots are filled; the other two stay null.
            params[0] = activeLanguage;
            params[1] = newLanguage;

            HandlerRegistry.getInstance().getLoggingHandlers()[0]
                    .logAction(
                            new Trigger(TriggerType.ui, "OkButton"),
                            "ChangeUILanguage",
                            params);

            // Both broadcasts are sent before Splash is started and this activity is finished.
            final Intent reboot = new Intent(getActivity(), Splash.class);
            TwinTVBaseActivity.broadcastContentChanged(getActivity());
            AbstractSettingsActivity.broadcastWhatever(getActivity());
            startActivity(reboot);
            getActivity().finish();
        }
    }

    @Override
    final ScreenInfo getScreenInfo() {
        return new ScreenInfo(null, "SettingsLanguageSelection", null);
    }
}
