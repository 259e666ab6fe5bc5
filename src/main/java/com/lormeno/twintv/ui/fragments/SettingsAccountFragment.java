/*
 * Settings page that shows the account name of the first household handler's household, with one
 * button labeled as logout. Tapping it starts an AccountResetTask on a pool, passing a single
 * empty string as its argument.
 */
package com.lormeno.twintv.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

public class SettingsAccountFragment extends TwinTVBaseFragment implements View.OnClickListener {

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
        rootView = inflater.inflate(R.layout.settings_fragment_account, container, false);

        TextView pageTitle = (TextView) getActivity().findViewById(R.id.page_title);
        if (pageTitle != null) {
            pageTitle.setText(Application.getString(TextKey.settingsTitle) + ": " + Application.getString(TextKey.settingsAccountTitle));
        }

        Button pageOk = (Button) rootView.findViewById(R.id.page_ok);
        TextView pageText = (TextView) rootView.findViewById(R.id.page_text);
        TextView pageAccount = (TextView) rootView.findViewById(R.id.page_account);

        // The fragment is its own click listener, and page_ok is the only view wired to it, so
        // onClick needs no view check.
        pageOk.setOnClickListener(this);

        pageText.setText(Application.getString(TextKey.settingsAccountDlgTitle));

        // Requires getHouseholdHandlers() to have at least one entry with a non-null household;
        // otherwise building the view throws here.
        pageAccount.setText(HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getAccountName());

        pageOk.setText(Application.getString(TextKey.settingsAccountLogout));

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The fragment is passed to the task. Each click creates and runs a new task, so repeated
        // taps start several.
        new AccountResetTask(this).executeOnPool(new String[]{""});
    }

    @Override
    final ScreenInfo getScreenInfo() {
        return new ScreenInfo(null, "SettingsAccount", null);
    }
}
