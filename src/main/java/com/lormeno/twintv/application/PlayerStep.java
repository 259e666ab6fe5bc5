/*
 * Ordered player start-up checks; next() returns the following step and wraps from finished back
 * to init.
 */
package com.lormeno.twintv.application;

enum PlayerStep
{
    init, wifiCheck1, wifiCheck2, loggedInCheck, rightsCheck, eventRightsCheck, parentalRatingCheck, finished;
    
    public final PlayerStep next()
    {
        return PlayerStep.values()[(ordinal() + 1) % PlayerStep.values().length];
    }
}
