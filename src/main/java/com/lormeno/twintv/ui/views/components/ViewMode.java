/*
 * Plain enum of three modes: normal, catchup and playback.
 */
package com.lormeno.twintv.ui.views.components;

public enum ViewMode {
    normal, catchup, playback
}
