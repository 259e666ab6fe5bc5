/*
 * Chooses how LicenseChecker decides licenses: everything allowed, bulk fetch, per-item fetch, or
 * mixed by content type.
 */
package com.lormeno.twintv.data2.handlers;

public enum LicenseCheckMode
{
    allOK,
    allAtOnce,
    perType,
    perItem,
    mixed
}
