/*
 * Settings page for changing the master PIN, with three masked fields for the old PIN and the new
 * one entered twice. On OK, onClick checks the old PIN against the first household's label through
 * LoginThrottle, then requires the two new entries to match and be exactly four characters. Each
 * failed check shows its own toast and stops there, so only input that passes all three starts a
 * MasterPinTask. onPause hides the keyboard.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.layout.LoginThrottle;

public class SettingsChangeMasterPinFragment extends TwinTVBaseFragment implements View.OnClickListener {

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
        rootView = inflater.inflate(R.layout.settings_fragment_changemasterpin, container, false);

        TextView pageTitle = (TextView) getActivity().findViewById(R.id.page_title);
        if (pageTitle != null) {
            pageTitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsMasterpinTitle));
        }

        Button pageOk = (Button) rootView.findViewById(R.id.page_ok);
        TextView pageText = (TextView) rootView.findViewById(R.id.page_text);
        TextView pageHelp = (TextView) rootView.findViewById(R.id.page_help);
        EditText pageEditOld = (EditText) rootView.findViewById(R.id.page_editold);
        EditText pageEdit1 = (EditText) rootView.findViewById(R.id.page_edit1);
        EditText pageEdit2 = (EditText) rootView.findViewById(R.id.page_edit2);

        pageOk.setText(Application.getString(TextKey.genOk));
        pageText.setText(Application.getString(TextKey.settingsMasterpinDlgTitle));
        pageHelp.setText(Application.getString(TextKey.masterPinHelp));

        // The masking only changes how the text is drawn; getText still returns the typed
        // characters.
        pageEditOld.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pageEdit1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pageEdit2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pageEditOld.setHint(Application.getString(TextKey.settingsMasterpinHintOld));
        pageEdit1.setHint(Application.getString(TextKey.settingsMasterpinHintNewOne));
        pageEdit2.setHint(Application.getString(TextKey.settingsMasterpinHintNewTwo));

        pageOk.requestFocus();
        pageOk.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The fields are looked up again from rootView instead of being kept as fields, so this
        // relies on onCreateView having run.
        EditText pageEditOld = (EditText) rootView.findViewById(R.id.page_editold);
        EditText pageEdit1 = (EditText) rootView.findViewById(R.id.page_edit1);
        EditText pageEdit2 = (EditText) rootView.findViewById(R.id.page_edit2);

        String oldMasterpin = pageEditOld.getText().toString();
        String newMasterpin = pageEdit1.getText().toString();
        String newMasterpinRepeat = pageEdit2.getText().toString();

        // The stored master PIN is read from the household's label; the first handler and its
        // household must exist.
        String realMasterpin = HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getLabel();

        // The old PIN is checked first, so a wrong old PIN stops here before the new entries are
        // examined.
        if (!LoginThrottle.getInstance().checkAttempt(oldMasterpin, realMasterpin)) {
            Toast.makeText(getActivity(), Application.getString(TextKey.settingsMasterpinErrOld), Toast.LENGTH_SHORT).show();
            return;
        }

        // Mismatch is tested before length: 123 and 1234 give the no-match message, while 123
        // twice reaches the length check.
        if (newMasterpin == null || !newMasterpin.equals(newMasterpinRepeat)) {
            Toast.makeText(getActivity(), Application.getString(TextKey.settingsMasterpinErrNomatch), Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is counted in chars and nothing here checks for digits, so abcd twice passes and
        // 12345 twice fails.
        if (newMasterpinRepeat == null || newMasterpin.length() != 4 || newMasterpinRepeat.length() != 4) {
            Toast.makeText(getActivity(), Application.getString(TextKey.settingsMasterpinErrLength), Toast.LENGTH_SHORT).show();
            return;
        }
        // The task receives the three fields as well as the new PIN; nothing is cleared here, and
        // an empty String array is its argument list.
        new MasterPinTask(this, newMasterpin, pageEditOld, pageEdit1, pageEdit2).executeOnPool(new String[0]);
    }

    @Override
    public void onPause() {
        // Uses the old-PIN field's window token, which the other two fields share because they sit
        // in the same window.
        InputMethodManager imm = (InputMethodManager) AndroidUtilities.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText editText = (EditText) rootView.findViewById(R.id.page_editold);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.onPause();
    }

    @Override
    final ScreenInfo getScreenInfo() {
        return new ScreenInfo(null, "SettingsChangeMasterPin", null);
    }
}
