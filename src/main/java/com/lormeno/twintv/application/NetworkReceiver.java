package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;

final class NetworkReceiver extends BroadcastReceiver {
    final Player player;

    NetworkReceiver(Player player) {
        this.player = player;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {
            int i = intent.getIntExtra("wifi_state", -1);
            new StringBuilder("Player.received: new state=").append(i).append("/").append(intent.getIntExtra("previous_wifi_state", -1)).toString();
        }
        if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
            new StringBuilder("Player.received2: new state=").append(networkInfo).toString();
        }
        if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            // While connectivity changes are ignored (the sticky broadcast delivered on
            // registering), this one event is dropped and later ones are handled.
            boolean wasInactive = player.inactive;
            if (wasInactive) {
                player.inactive = false;
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) player.getSystemService("connectivity");
            if (player.detectNetworkChange(connectivityManager.getActiveNetworkInfo())) {
                // Whenever the network changed, state resets to init. The start-up flow reruns
                // only if it was finished, after dismissing a network error still showing.
                PlayerStep playerStep = player.state;
                player.state = PlayerStep.init;
                if (playerStep == PlayerStep.finished) {
                    if (player.errorDialog != null && player.errorDialog.isShowing()) {
                        player.errorDialog.dismissDialog();
                    }
                    player.showExitDialog();
                }
            }
        }
        if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")) {
            KeyEvent keyEvent = (KeyEvent) intent.getParcelableExtra("android.intent.extra.KEY_EVENT");
            // Either volume key resyncs the player volume from the system.
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                player.syncVolumeFromSystem();
            }
            if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                player.syncVolumeFromSystem();
            }
        }
    }
}
