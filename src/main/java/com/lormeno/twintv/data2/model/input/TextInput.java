package com.lormeno.twintv.data2.model.input;

/**
 * The text entry a remote device reports: keyboard mode, title, current text, masking and
 * maximum length. Each is null when the device did not report it.
 */
public final class TextInput {

  private FieldType mode;
  private String title;
  private String text;
  private Boolean password;
  private Integer maxLength;

  public TextInput(FieldType mode, String title, String text, Boolean password, Integer maxLength) {
    this.mode = mode;
    this.title = title;
    this.text = text;
    this.password = password;
    this.maxLength = maxLength;
  }

  public TextInput(TextInput other) {
    this(other.mode, other.title, other.text, other.password, other.maxLength);
  }

  /**
   * Takes over a newer report as a whole; a null other changes nothing.
   */
  public synchronized void updateFrom(TextInput other) {
    if (other != null) {
      this.mode = other.mode;
      this.title = other.title;
      this.text = other.text;
      this.password = other.password;
      this.maxLength = other.maxLength;
    }
  }

  public FieldType getMode() {
    return mode;
  }

  public String getTitle() {
    return title;
  }

  public String getText() {
    return text;
  }

  public Boolean isPassword() {
    return password;
  }

  public Integer getMaxLength() {
    return maxLength;
  }
}
