/*
 * Shows and edits view options: a four-way video quality choice stored under "cellular" as a
 * LogLevel name, and three on/off toggles stored as "true" or "false" under "nowline", "images"
 * and "bitrate". onCreateView reads each setting from Settings2, sets the localized labels, shows
 * the values in the radio group and toggle images, then registers the fragment as listener.
 * onCheckedChanged and onClick write each change straight back through Settings2. The toggle
 * fields cache the current values between clicks and are loaded by onCreateView before any click
 * can arrive.
 */
package com.lormeno.twintv.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.LogLevel;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui.layout.RtlLayout;

public class SettingsViewOptionsFragment extends TwinTVBaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Kept so onClick can find the toggle images again.
     */
    View rootView;

    boolean nowLineOn;

    boolean imagesOn;

    boolean bitRateOn;

    /**
     * Loaded once in onCreateView. Later changes are saved by onCheckedChanged without updating
     * this field.
     */
    LogLevel cellularMode;

    @Override
    final ScreenInfo getScreenInfo() {
        // Supplies the screen name that ScreenOpenTask and the base class's onPause log for this
        // fragment.
        return new ScreenInfo(null, "SettingsViewOptions", null);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("Test", "hello");
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @SuppressWarnings("boxing")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settings_fragment_viewoptions, container, false);

        // set the text
        TextView text = (TextView) getActivity().findViewById(R.id.page_title);
        if (text != null) {
            text.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsOptionsTitle));
        }

        // A missing setting falls back to the default string. parseBoolean yields true only for
        // "true" ignoring case, so any other stored text reads as off.
        nowLineOn = Boolean.parseBoolean(Settings2.getSetting("nowline", "true"));
        imagesOn = Boolean.parseBoolean(Settings2.getSetting("images", "true"));
        bitRateOn = Boolean.parseBoolean(Settings2.getSetting("bitrate", "false"));
        // valueOf throws IllegalArgumentException if the stored text is not exactly a LogLevel
        // constant name.
        cellularMode = LogLevel.valueOf(Settings2.getSetting("cellular", LogLevel.none.toString()));

        TextView text1 = (TextView) rootView.findViewById(R.id.page_text1);
        TextView text2 = (TextView) rootView.findViewById(R.id.page_text2);

        RadioGroup radioGroup1 = (RadioGroup) rootView.findViewById(R.id.radiogroup);
        RadioButton radioButton11 = (RadioButton) rootView.findViewById(R.id.radiobutton1);
        RadioButton radioButton12 = (RadioButton) rootView.findViewById(R.id.radiobutton2);
        RadioButton radioButton13 = (RadioButton) rootView.findViewById(R.id.radiobutton3);
        RadioButton radioButton14 = (RadioButton) rootView.findViewById(R.id.radiobutton4);
        TextView text11 = (TextView) rootView.findViewById(R.id.page_option1);
        TextView text12 = (TextView) rootView.findViewById(R.id.page_option2);
        TextView text13 = (TextView) rootView.findViewById(R.id.page_option3);
        ImageView button11 = (ImageView) rootView.findViewById(R.id.page_optionbutton1);
        ImageView button12 = (ImageView) rootView.findViewById(R.id.page_optionbutton2);
        ImageView button13 = (ImageView) rootView.findViewById(R.id.page_optionbutton3);

        int[] radioButtonIds = new int[] {R.id.radiobutton1, R.id.radiobutton2, R.id.radiobutton3, R.id.radiobutton4};
        // Indexing by ordinal relies on LogLevel declaring none, low, medium and high in button
        // order. For example, a stored "medium" with ordinal 2 checks radiobutton3, which
        // onCheckedChanged maps back to medium. An ordinal above 3 would throw
        // ArrayIndexOutOfBoundsException.
        radioGroup1.check(radioButtonIds[cellularMode.ordinal()]);

        text1.setText(Application.getString(TextKey.settingsOptsVideoQDlgTitle));
        radioButton11.setText(Application.getString(TextKey.settingsOptsNoVideo));
        radioButton12.setText(Application.getString(TextKey.settingsOptsLowQVideo));
        radioButton13.setText(Application.getString(TextKey.settingsOptsMedQVideo));
        radioButton14.setText(Application.getString(TextKey.settingsOptsHighQVideo));
        text2.setText(Application.getString(TextKey.settingsOptsViewOpsDlgTitle));
        text11.setText(Application.getString(TextKey.settingsOptsShowNowLine));
        text12.setText(Application.getString(TextKey.settingsOptsShowImages));
        text13.setText(Application.getString(TextKey.settingsOptsShowBitRate));
        
        // Start gravity from RtlLayout, combined with vertical centering, aligns each label to the
        // start side of the reading direction.
        radioButton11.setGravity(RtlLayout.getStartGravity() | Gravity.CENTER_VERTICAL);
        radioButton12.setGravity(RtlLayout.getStartGravity() | Gravity.CENTER_VERTICAL);
        radioButton13.setGravity(RtlLayout.getStartGravity() | Gravity.CENTER_VERTICAL);
        radioButton14.setGravity(RtlLayout.getStartGravity() | Gravity.CENTER_VERTICAL);
        text11.setGravity(RtlLayout.getStartGravity() | Gravity.CENTER_VERTICAL);
        text12.setGravity(RtlLayout.getStartGravity() | Gravity.CENTER_VERTICAL);
        text13.setGravity(RtlLayout.getStartGravity() | Gravity.CENTER_VERTICAL);

        // The on or off drawable mirrors the loaded value. onClick swaps it in the same way after
        // each toggle.
        button11.setBackgroundResource(nowLineOn ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
        button12.setBackgroundResource(imagesOn ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
        button13.setBackgroundResource(bitRateOn ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);

        // Registered after the initial check, so setting the stored choice does not fire
        // onCheckedChanged and re-save it.
        radioGroup1.setOnCheckedChangeListener(this);
        
        button11.setOnClickListener(this);
        button12.setOnClickListener(this);
        button13.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button id maps to one LogLevel name in the same order as radioButtonIds. Unknown
        // ids save nothing.
        switch (checkedId) {
        case R.id.radiobutton1:
            Settings2.saveSetting("cellular", LogLevel.none.toString());
            break;
        case R.id.radiobutton2:
            Settings2.saveSetting("cellular", LogLevel.low.toString());
            break;
        case R.id.radiobutton3:
            Settings2.saveSetting("cellular", LogLevel.medium.toString());
            break;
        case R.id.radiobutton4:
            Settings2.saveSetting("cellular", LogLevel.high.toString());
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(final View v) {
        // The images are looked up again from rootView on each click instead of being kept in
        // fields.
        ImageView button11 = (ImageView) rootView.findViewById(R.id.page_optionbutton1);
        ImageView button12 = (ImageView) rootView.findViewById(R.id.page_optionbutton2);
        ImageView button13 = (ImageView) rootView.findViewById(R.id.page_optionbutton3);
        
        switch (v.getId()) {
        case R.id.page_optionbutton1:
            // The cached flag flips first, then the same value is saved and drawn, so field,
            // stored setting and image stay in step.
            nowLineOn = !nowLineOn;
            // Concatenation gives "true" or "false", the form that parseBoolean reads back in
            // onCreateView.
            Settings2.saveSetting("nowline", "" + nowLineOn);
            button11.setBackgroundResource(nowLineOn ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
            break;
        case R.id.page_optionbutton2:
            imagesOn = !imagesOn;
            Settings2.saveSetting("images", "" + imagesOn);
            button12.setBackgroundResource(imagesOn ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
            break;
        case R.id.page_optionbutton3:
            bitRateOn = !bitRateOn;
            Settings2.saveSetting("bitrate", "" + bitRateOn);
            button13.setBackgroundResource(bitRateOn ? R.drawable.bttn_on_off_on : R.drawable.bttn_on_off_off);
            break;
        default:
            break;
        }
    }
}
