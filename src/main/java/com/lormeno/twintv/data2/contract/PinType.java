/*
 * PIN kinds checked by AccountManager.isSupported; only MASTERPIN exists.
 */
package com.lormeno.twintv.data2.contract;

public enum PinType
{
    MASTERPIN
}
