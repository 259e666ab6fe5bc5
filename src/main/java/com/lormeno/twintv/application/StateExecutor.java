package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.async.AsyncTask2;

/**
 * Runs the Player step that matches player.state. States not listed do nothing, and the result is
 * always null.
 */
final class StateExecutor extends AsyncTask2
{
	
    StateExecutor(final StateRunner runner) {
        this.runner = runner;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        // Captured first because the step may change player.state, and the closing timing message
        // names the state that ran.
        final PlayerState previousState = this.runner.player.state;
        long time = System.currentTimeMillis();
        // The timing messages are built but not logged.
        String s = ">>>Player: executeState " + this.runner.player.state.toString();
        switch(this.runner.player.state) {
        case init: {
            Player.access$6800(this.runner.player);
            break;
        }
        case wifiCheck1: {
            Player.access$6900(this.runner.player);
            break;
        }
        case wifiCheck2: {
            Player.access$7000(this.runner.player);
            break;
        }
        case loggedInCheck: {
            Player.access$7100(this.runner.player);
            break;
        }
        case rightsCheck: {
            Player.access$7200(this.runner.player);
            break;
        }
        case eventRightsCheck: {
            Player.access$7300(this.runner.player);
            break;
        }
        case parentalRatingCheck: {
            Player.access$7400(this.runner.player);
            break;
        }
        case finished: {
            Player.access$7500(this.runner.player);
            break;
        }
        default:
            break;
        }

        String s1 = "<<<Player: executeState " + previousState + " took " + (System.currentTimeMillis() - time) + " ms.";
        return null;
    }

    final StateRunner runner;
}
