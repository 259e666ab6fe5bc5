/*
 * One click handler for the action menu's cancel button: it records a cancel trigger on the menu
 * and then closes it.
 */
package com.lormeno.twintv.ui.dialogs;

import android.view.View;

import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

final class ActionCancelClickListener implements View.OnClickListener {
    final ActionMenu menu;

    ActionCancelClickListener(ActionMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        menu.setLastAction(new Trigger(TriggerType.ui, "Cancelbutton"));
        menu.dismiss();
    }
}
