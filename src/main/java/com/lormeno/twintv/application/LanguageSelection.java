/*
 * Lists the customer's available languages as one tappable row each and marks the current language
 * as selected and bold. Row backgrounds follow the row's place in the list. Pressing OK stores the
 * language of the selected row on the customer and returns RESULT_OK with a success extra. Back
 * returns RESULT_CANCELED.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.List;

/** Lets the user pick the interface language. */
public class LanguageSelection
    extends TwinTVBaseActivity
    implements View.OnClickListener {
  TextView titleText;
  Button okButton;
  LinearLayout languageList;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (AndroidUtilities.isViewHandlerMissing()) {
      AndroidUtilities.restartApp();
      return;
    }

    setContentView(R.layout.languageselection);
    RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.page_titlebar);
    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
    // The horizontal and vertical centre flags use separate bits, so their sum equals a combined
    // centre gravity.
    flp.gravity = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL;
    titleBar.setLayoutParams(flp);
    okButton = (Button) findViewById(R.id.page_ok);
    titleText = (TextView) findViewById(R.id.page_text);
    languageList = (LinearLayout) findViewById(R.id.page_languages);
    okButton.setOnClickListener(this);
    titleText.setText(Application.getString(TextKey.settingsLanguageDlgTitle));
    okButton.setText(Application.getString(TextKey.genOk));
    UserSession account = UserSession.getInstance();
    String currentLanguage;
    List<String> languages = account.getCustomer().getLanguages();
    currentLanguage = account.getCustomer().getLanguage();
    for (int i = 0;i < languages.size();++i) {
      String language = languages.get(i);
      Drawable background;
      // One language uses the single background. With three, the rows get top, mid and bottom in
      // that order.
      if (languages.size() == 1) {
         background = getResources().getDrawable(R.drawable.form_single_bg_sel);
      } else if (i == 0) {
         background = getResources().getDrawable(R.drawable.form_top_bg_sel);
      } else if (i == languages.size() - 1) {
         background = getResources().getDrawable(R.drawable.form_bottom_bg_sel);
      } else {
         background = getResources().getDrawable(R.drawable.form_mid_bg_sel);
      }

      // Rows are added in list order, so row i stands for languages.get(i), which onClick relies
      // on.
      TextView languageRow = new ZWTextView(this);
      languageRow.setText(Application.getLanguageString(language));
      languageRow.setBackgroundDrawable(background);
      RtlLayout.setMirroredPadding(languageRow, DisplayUtils.scaleByDensity(20), 0, 0, 0);
      languageRow.setTextAppearance(this, R.style.s12_normal_black);
      languageRow.setOnClickListener(new LanguageClickListener(this));

      // The current language starts selected and uses the bold white style instead of the normal
      // black one.
      if (language.equals(currentLanguage)) {
          languageRow.setSelected(true);
          languageRow.setTextAppearance(this, R.style.s12_bold_white_shadow_black);
      }
      languageList.addView(languageRow);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Returning false means no options menu is shown on this screen.
    return false;
  }

  @Override
  protected final void onScreenReady() {
  }

  @Override
  public final NavigationCursor getScreenState() {
    // This screen has no navigation cursor.
    return null;
  }

  @Override
  public void onBackPressed() {
    Intent i = new Intent();
    setResult(Activity.RESULT_CANCELED, i);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    List<String> languages = UserSession.getInstance().getCustomer().getLanguages();
    for (int i = 0; i < languageList.getChildCount(); ++i) {
      if (languageList.getChildAt(i).isSelected()) {
        UserSession.getInstance().getCustomer().setLanguage(languages.get(i));
      }
    }
    Intent i = new Intent();
    i.putExtra("com.lormeno.twintv.SelectLanguageSucceeded", true);
    setResult(Activity.RESULT_OK, i);
    finish();
  }
}
