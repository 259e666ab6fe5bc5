/*
 * User-facing message with a title, a text and the keys under which
 * ApplicationSettings.addSystemMessage files it; reading the text fills in placeholders from the
 * current UserSession.
 */
package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.UserSession;

import java.util.List;

public final class SystemMessage {

  private String title;
  private String message;
  private List keys;

  public SystemMessage(String title, String message, List keys) {
    this.title = title;
    this.message = message;
    this.keys = keys;
  }

  /**
   * @return the title
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return the message
   */
  public String getMessage() {
    if (this.message != null && this.message.contains("%phone")) {
      Community primary = UserSession.getInstance().getPrimaryProfile();
      String phone = primary == null ? null : primary.getPhoneNumber();
      // The substituted text is written back to the field, so each placeholder is filled once.
      // Later profile or token changes do not show, and a missing phone stays as ---.
      this.message = this.message.replace("%phone", phone == null ? "---" : phone);
    }
    if (this.message != null && this.message.contains("%operator")) {
      String operator = UserSession.getInstance().getToken();
      this.message = this.message.replace("%operator", operator);
    }
    return this.message;
  }

  public static String[] getUiControlStrings() {
    String title = Settings2.getConfigValue("SystemMessage.UiControl.title", null);
    String action = Settings2.getConfigValue("SystemMessage.UiControl.action", null);
    // Both config values must be present; if either is missing the result is null rather than a
    // partial array.
    return title == null || action == null ? null : new String[] {title, action};
  }

  /**
   * @return the keys
   */
  public List getKeys() {
    return keys;
  }

}
