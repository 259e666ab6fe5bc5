/*
 * One click handler per action menu entry. It records the entry's alias as the menu's last action
 * and stores an audio or subtitle track choice in the cursor's attributes. Unless the entry is
 * already selected, it runs the entry's action, and then it closes the menu.
 */
package com.lormeno.twintv.ui.dialogs;

import android.view.View;

import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui2.dialog.BasePopupDialog;

final class ActionItemClickListener implements View.OnClickListener {
    final ActionMenu menu;
    final PopupButton item;

    ActionItemClickListener(ActionMenu menu, PopupButton item) {
        this.menu = menu;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        menu.setLastAction(new Trigger(TriggerType.ui, item.getAlias()));
        // A label2 such as "AUD_eng" stores "eng" under AUDIO_TRACK, and "SUB_" labels go to
        // SUB_TRACK; substring(4) drops the four-character prefix. The attributes are set before
        // execute runs, so the action can read them.
        if (item.getLabel2() != null && item.getLabel2().startsWith("AUD_")) {
            menu.actionHandler.getAttributes().put("AUDIO_TRACK", item.getLabel2().substring(4));
        } else if (item.getLabel2() != null && item.getLabel2().startsWith("SUB_")) {
            menu.actionHandler.getAttributes().put("SUB_TRACK", item.getLabel2().substring(4));
        }
        // An already selected entry does not run its action again, but the menu is still
        // dismissed.
        if (!item.isSelected()) item.getAction().execute(menu.actionHandler, BasePopupDialog.lastAction, v);
        menu.dismiss();
    }
}
