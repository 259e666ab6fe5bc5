/*
 * Four named display modes for event views; the enum carries no behaviour.
 */
package com.lormeno.twintv.ui.views.items;

public enum EpgEventMode {

	timeDep,

	detail,

	channel,

	startover;
}
