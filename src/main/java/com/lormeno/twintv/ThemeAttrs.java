/*
 * Holds three public constant arrays, each wrapping a single attribute resource id, for styleable
 * attribute lookups.
 */
package com.lormeno.twintv;

public final class ThemeAttrs {

    public static final int[] firstAttrStyleable = {
            2130771968
    };

    public static final int[] thirdAttrStyleable = {
            2130771970
    };

    public static final int[] secondAttrStyleable = {
            2130771969
    };
}
