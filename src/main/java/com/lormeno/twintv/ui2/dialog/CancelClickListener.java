/*
 * Handles the cancel row of the device selector: it records a UI trigger named "Cancelbutton" as
 * the selector's last action, then dismisses the selector.
 */
package com.lormeno.twintv.ui2.dialog;

import android.view.View;

import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

final class CancelClickListener implements View.OnClickListener {

    final RemoteDeviceSelector selector;

    CancelClickListener(RemoteDeviceSelector selector) {
        super();
        this.selector = selector;
    }

    @Override
    public final void onClick(View v) {
        selector.setLastAction(new Trigger(TriggerType.ui, "Cancelbutton"));
        selector.dismiss();
    }
}
