/*
 * Login form with user-name and password fields. Tapping OK, the IME Done action or Enter on the
 * password field calls updateBackLayout. That method makes the OK button unclickable and starts a
 * LoginTask with the entered text. onLoginSucceeded returns RESULT_OK with a success extra, and
 * showLoginError shows a failure in a message dialog. The forgot-user-name and forgot-password
 * links are shown only when their texts are non-empty. Back returns RESULT_CANCELED.
 */
package com.lormeno.twintv.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

/** The login screen. */
public class Login
    extends TwinTVBaseActivity
    implements View.OnClickListener, TextView.OnEditorActionListener {
  EditText userNameField;
  EditText passwordField;
  Button okButton;

  /** Reports a successful login to the caller and closes the screen. */
  void onLoginSucceeded() {
    Intent intent = new Intent();
    intent.putExtra("com.lormeno.twintv.LoginSucceeded", true);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  /** Shows the message of a failed login. */
  static void showLoginError(SystemMessage response) {
    // Built on the current activity (a dialog needs an activity window). The second show argument
    // is true only when error details exist.
    new MessageDialog(AndroidUtilities.getActivity(), response.getMessage(), response.getTitle(),
        SystemMessage.getUiControlStrings(), false).showDialog(true, SystemMessage.getUiControlStrings() != null);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (AndroidUtilities.isViewHandlerMissing()) {
      AndroidUtilities.restartApp();
      return;
    }
    setContentView(R.layout.login);
    RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.page_titlebar);
    FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) titleBar.getLayoutParams();
    // Same centring of the title bar as on the language screen.
    flp.gravity = Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL;
    titleBar.setLayoutParams(flp);
    userNameField = (EditText) findViewById(R.id.page_edit1);
    passwordField = (EditText) findViewById(R.id.page_edit2);
    okButton = (Button) findViewById(R.id.page_ok);
    TextView titleText = (TextView) findViewById(R.id.page_text);
    TextView login_forgotten = (TextView) findViewById(R.id.page_login_forgotten);
    TextView pwd_forgotten = (TextView) findViewById(R.id.page_password_forgotten);
    okButton.setOnClickListener(this);
    userNameField.setHint(Application.getString(TextKey.loginHintOne));
    passwordField.setHint(Application.getString(TextKey.loginHintTwo));
    titleText.setText(Application.getString(TextKey.loginTitle));
    okButton.setText(Application.getString(TextKey.genOk));
    passwordField.setOnEditorActionListener(this);
    String forgotUserName = Application.getString(TextKey.loginForgotUsername);
    String forgotPassword = Application.getString(TextKey.loginForgotPassword);
    // A null or empty text hides the link. Otherwise the text is read as HTML in white, and
    // LinkMovementMethod makes any links inside it tappable.
    if ((forgotUserName == null) || (forgotUserName.length() == 0)) {
      login_forgotten.setVisibility(View.GONE);
    } else {
      login_forgotten.setText(Html.fromHtml("<font color='#FFFFFF'>" + forgotUserName + "</font>"));
      login_forgotten.setMovementMethod(LinkMovementMethod.getInstance());
    }
    if ((forgotPassword == null) || (forgotPassword.length() == 0)) {
      pwd_forgotten.setVisibility(View.GONE);
    } else {
      pwd_forgotten.setText(Html.fromHtml("<font color='#FFFFFF'>" + forgotPassword + "</font>"));
      pwd_forgotten.setMovementMethod(LinkMovementMethod.getInstance());
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return false;
  }

  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // IME actions may arrive with a null event, so the Enter check guards against null. Both cases
    // start the login and consume the action.
    if ((actionId == EditorInfo.IME_ACTION_DONE)
        || ((event != null)
            && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
      updateBackLayout();
      return true;
    } else {
      return false;
    }
  }

  @Override
  protected void onResume() {
    // The user-name field loses focus whenever the screen returns to the foreground.
    userNameField.clearFocus();
    super.onResume();
  }

  /**
   * Starts the login. The OK button is made unclickable before the task runs, and the task
   * receives the button together with both texts.
   */
  private void updateBackLayout() {
    String username = userNameField.getText().toString();
    String password = passwordField.getText().toString();
    View okButton = findViewById(R.id.page_ok);
    okButton.setClickable(false);
    new LoginTask(this, username, password, okButton).executeOnPool(new String[0]);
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
    // Only the OK button has this listener in this class, so a click always starts the login.
    updateBackLayout();
  }
}
