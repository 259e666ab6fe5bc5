/*
 * Outcomes of an entitlement check, as returned by PlaybackManager.isEntitled.
 */
package com.lormeno.twintv.data2.contract;

public enum EntitlementResult
{
    ok,
    noLicense,
    geoBlocked
}
