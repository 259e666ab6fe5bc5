package com.lormeno.twintv.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.SettingsAbout;
import com.lormeno.twintv.application.SettingsAccount;
import com.lormeno.twintv.application.SettingsChangeMasterPin;
import com.lormeno.twintv.application.SettingsLanguageSelection;
import com.lormeno.twintv.application.SettingsViewOptions;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.contract.AccountManager;
import com.lormeno.twintv.data2.contract.PinType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.List;

/**
 * Settings menu with five entries that opens the chosen page either as a fragment in a details
 * pane or as its own activity. activityClasses, fragmentClasses and menuTitles are parallel arrays
 * indexed by menu position 0 to 4, and selectItem uses the same index into each. onCreateView
 * builds the rows and hides the entries that do not apply. onActivityCreated checks for a visible
 * settings_details view to choose two-pane mode and makes the first selection, and
 * onSaveInstanceState keeps the selected index across recreation.
 */
public class SettingsMainFragment extends Fragment {

    // menu entries
    TextView[] menuItems;

    // activity and menu distribution
    Class[] activityClasses = {
            SettingsLanguageSelection.class, SettingsAccount.class, SettingsChangeMasterPin.class, SettingsViewOptions.class,
            SettingsAbout.class
    };
    /**
     * Must list the same pages in the same order as activityClasses; selectItem creates each one
     * reflectively through a no-argument constructor.
     */
    Class[] fragmentClasses = {
            SettingsLanguageSelectionFragment.class, SettingsAccountFragment.class, SettingsChangeMasterPinFragment.class,
            SettingsViewOptionsFragment.class, SettingsAboutFragment.class
    };
    /**
     * Titles are fetched once, when the fragment object is constructed, not each time the view is
     * built.
     */
    String[] menuTitles = {
            Application.getString(TextKey.settingsLanguageTitle), Application.getString(TextKey.settingsAccountTitle),
            Application.getString(TextKey.settingsMasterpinTitle), Application.getString(TextKey.settingsOptionsTitle),
            Application.getString(TextKey.settingsAboutTitle)
    };

    // Saves the currently select paging index.
    int selectedIndex = -1;

    // Set true if this is a two-pane layout.
    boolean isDetailsPane;
    /**
     * Menu index from the launching intent's index extra, or -1 when the extra is absent.
     */
    int initialIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        initialIndex = intent.getIntExtra("index", -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // determine whether the account menu item should be displayed
        int accountAvailable = HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold() != null ? 1 : 0;

        // build the main layout
        ScrollView scroll = new ScrollView(getActivity());
        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        // Large screens get a narrow left-hand menu with no title; other screens get a centered
        // title and full-width buttons.
        boolean largeScreen = DisplayUtils.isLargeScreen();

        // build the title text (small screens)
        if (!largeScreen) {
            TextView pageTitle = new ZWTextView(getActivity());
            pageTitle.setText(Application.getString(TextKey.settingsDlgTitle));
            pageTitle.setGravity(Gravity.CENTER);
            mainLayout.addView(pageTitle);
            scroll.setBackgroundResource(R.drawable.background_page);
        } else {
            scroll.setBackgroundResource(R.drawable.background_menu_left);
        }

        // build the menu entries
        menuItems = new ZWTextView[menuTitles.length];
        for (int i = 0; i < menuTitles.length; i++) {
            menuItems[i] = new ZWTextView(getActivity());
            menuItems[i].setText(menuTitles[i]);

            // style
            if (largeScreen) {
                menuItems[i].setGravity(Gravity.CENTER_VERTICAL);
                RtlLayout.setMirroredPadding(menuItems[i], DisplayUtils.scaleByDensity(8), 0, 0, 0);
                menuItems[i].setHeight(DisplayUtils.scaleByDensity(24));
                menuItems[i].setWidth(DisplayUtils.scaleByDensity(150));
                menuItems[i].setBackgroundResource(R.drawable.btn_event_channel_bg_sel);
                menuItems[i].setTextAppearance(AndroidUtilities.getActivity(), R.style.btn_sys);
            } else {
                menuItems[i].setGravity(Gravity.CENTER);
                menuItems[i].setBackgroundResource(R.drawable.btn_sys_bg_sel);
                menuItems[i].setTextAppearance(AndroidUtilities.getActivity(), R.style.btn_sys);
                menuItems[i].setWidth(getResources().getDimensionPixelSize(R.dimen.settings_width));
            }

            // Each row's listener holds its fixed position, which is the same index used with the
            // parallel arrays.
            final int index = i;
            menuItems[i].setOnClickListener(new MainMenuClickListener(this, index));

            mainLayout.addView(menuItems[i]);
        }

        // disable language menu item if only one language is available
        List<String> languages = UserSession.getInstance().getCustomer().getLanguages();
        // Index 0 is language selection and is shown only when there are two or more languages.
        menuItems[0].setVisibility(languages.size() > 1 ? View.VISIBLE : View.GONE);

        // account info menu item control
        menuItems[1].setVisibility(accountAvailable != 0 ? View.VISIBLE : View.GONE);

        // determine if masterpin menu item should be displayed
        AccountManager accountManager = HandlerRegistry.getInstance().getHouseholdHandlers()[0];
        // Index 2 is the master-PIN page and is shown only when the first household handler
        // supports the MASTERPIN pin type.
        menuItems[2].setVisibility(
                accountManager.isSupported(PinType.MASTERPIN) ?
                        View.VISIBLE :
                        View.GONE
        );

        scroll.addView(mainLayout);
        return scroll;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // check if we have view/fragment for paging info
        View detailsFrame = getActivity().findViewById(R.id.settings_details);
        // Two-pane mode requires the activity layout's settings_details container to exist and be
        // visible; the activity's views are available by this callback.
        isDetailsPane = detailsFrame != null && detailsFrame.getVisibility() == View.VISIBLE;

        // On a fresh start the first visible entry becomes the default. For example, with one
        // language and no household it is 2 when the master PIN is supported, else 3. Entries 3
        // and 4 are never hidden, so the loop always finds one.
        if (savedInstanceState == null) {
            selectedIndex = 0;
            for (int i = 0; i < menuItems.length; i++) {
                if (menuItems[i].getVisibility() == View.VISIBLE) {
                    selectedIndex = i;
                    break;
                }
            }
        } else {
            // restore last selection
            selectedIndex = savedInstanceState.getInt("curChoice", 0);
        }

        // In single-pane mode nothing is opened by default, because selecting an entry would start
        // another activity.
        if (isDetailsPane) {
            selectItem(selectedIndex);
        }
        // On a fresh start the requested index is applied after the default. In two-pane mode it ends up as the
        // shown page; in single-pane mode it starts that activity. It is not range-checked, so a
        // value of 5 or more throws in selectItem.
        if (initialIndex >= 0 && savedInstanceState == null) {
            selectItem(initialIndex);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("curChoice", selectedIndex);
    }

    /**
     * Marks the row at index selected and opens its page. The index goes straight into the
     * parallel arrays, so it must be 0 to 4.
     */
    final void selectItem(int index) {
        selectedIndex = index;

        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i].setSelected(false);
        }
        menuItems[selectedIndex].setSelected(true);

        // In two-pane mode every row is reset to the plain multipane style and only the chosen row
        // gets the selected style, so the highlight moves with each call.
        if (isDetailsPane) {
            for (int i = 0; i < menuItems.length; i++) {
                menuItems[i].setTextColor(getResources().getColor(android.R.color.darker_gray));
                menuItems[i].setTextAppearance(AndroidUtilities.getActivity(), R.style.view_multipane_main);
            }
            menuItems[selectedIndex].setTextAppearance(AndroidUtilities.getActivity(), R.style.view_multipane_main_selected);

            Fragment details;
            try {
                // If newInstance fails, one of the catches below only prints the stack trace, and
                // the details pane keeps its previous page.
                details = (Fragment) fragmentClasses[index].newInstance();
                Bundle args = new Bundle();
                args.putInt("index", index);
                details.setArguments(args);

                // log page
                TwinTVBaseActivity.setTrigger(
                        new Trigger(
                                TriggerType.ui,
                                activityClasses[index].getSimpleName() + "Button"
                        )
                );

                // replace removes whatever page is currently in settings_details; commit schedules
                // the change rather than applying it immediately.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.settings_details, details);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.commit();
            } catch (java.lang.InstantiationException e1) {
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            }

        } else {
            // log page
            TwinTVBaseActivity.setTrigger(
                    new Trigger(
                            TriggerType.ui,
                            activityClasses[index].getSimpleName() + "Button"
                    )
            );

            // start corresponding activity
            Intent intent = new Intent();
            // Single-pane mode opens the page as its own activity and passes the index under the
            // same index extra that onCreate reads.
            intent.setClass(getActivity(), activityClasses[index]);
            intent.putExtra("index", index);
            startActivity(intent);
            // The open animation is applied right after startActivity, on the activity returned by
            // AndroidUtilities.
            AndroidUtilities.getActivity().overridePendingTransition(R.anim.page_open_in, R.anim.page_open_out);
        }
    }
}
