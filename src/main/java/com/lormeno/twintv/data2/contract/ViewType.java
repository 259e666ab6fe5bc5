/*
 * Seven view kinds, named by short codes.
 */
package com.lormeno.twintv.data2.contract;

public enum ViewType
{
    CHV,
    TSTV,
    VDV,
    CUTV,
    SOTV,
    REC,
    MEDIAV
}
