package com.lormeno.twintv.data2.model;

/**
 * The Class ChannelNumber.
 */
public final class ChannelNumber {

  /** The number. */
  private int number;

  /**
   * Instantiates a new channel number.
   */
  public ChannelNumber(int number) {
    // Any int is stored as given, including zero or negative values.
    this.number = number;
  }

  /**
   * Gets the number.
   *
   * @return the number
   */
  public int getNumber() {
    return this.number;
  }
}
