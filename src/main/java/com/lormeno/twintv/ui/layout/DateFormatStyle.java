/*
 * Enumerates six date format style constants, with no fields or behavior of their own.
 */
package com.lormeno.twintv.ui.layout;

public enum DateFormatStyle {
    fShort,
    fShortDay,
    fShortYear,
    fLong,
    fLongYear,
    fHour
}
