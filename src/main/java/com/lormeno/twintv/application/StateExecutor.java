/*
 * Runs one step of the player's start-up sequence: it reads player.state through the StateRunner
 * and calls the matching check, from the network and cellular checks through login, entitlement
 * and parental rating, up to starting playback when the state is finished. Each run handles a
 * single state, any state not listed does nothing, and the return value is null.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.async.AsyncTask2;

final class StateExecutor extends AsyncTask2
{
	
    StateExecutor(final StateRunner runner) {
        this.runner = runner;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        switch(this.runner.player.state) {
        case init: {
            this.runner.player.checkNetwork();
            break;
        }
        case wifiCheck1: {
            this.runner.player.checkCellular();
            break;
        }
        case wifiCheck2: {
            this.runner.player.checkFirstRun();
            break;
        }
        case loggedInCheck: {
            this.runner.player.checkLogin();
            break;
        }
        case rightsCheck: {
            this.runner.player.checkEntitlement();
            break;
        }
        case eventRightsCheck: {
            this.runner.player.checkEventEntitlement();
            break;
        }
        case parentalRatingCheck: {
            this.runner.player.checkParentalRating();
            break;
        }
        case finished: {
            this.runner.player.startPlaybackOnUiThread();
            break;
        }
        default:
            break;
        }

        return null;
    }

    final StateRunner runner;
}
