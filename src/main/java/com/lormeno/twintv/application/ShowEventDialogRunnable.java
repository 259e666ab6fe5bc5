/*
 * Looks up a system message by group and item index through Player.getErrorMessage and shows it in
 * a MessageDialog on the current activity, passing SystemMessage.getUiControlStrings(). The second
 * showDialog argument is true only when those strings exist.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class ShowEventDialogRunnable implements Runnable {
    final Player player;
    final int groupIndex;
    final int itemIndex;

    ShowEventDialogRunnable(Player player, int groupIndex, int itemIndex) {
        this.player = player;
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
    }

    @Override
    public final void run() {
        SystemMessage systemMessage = Player.getErrorMessage(groupIndex, itemIndex);
        new MessageDialog(AndroidUtilities.getActivity(), systemMessage.getMessage(), systemMessage.getTitle(), SystemMessage.getUiControlStrings(), true).showDialog(true, SystemMessage.getUiControlStrings() != null);
    }
}
