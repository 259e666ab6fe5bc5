/*
 * Runnable that shows the same cellular-disabled warning as CellularDisabledDialog, but as a
 * MessageDialog on the activity from AndroidUtilities.getActivity(), with the strings from
 * SystemMessage.getUiControlStrings(); it does not check whether the player is finishing.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class CellularDisabledNotifier
          implements Runnable
{

          @Override
          public final void run()
          {
                    (new MessageDialog(AndroidUtilities.getActivity(), Application.getString(TextKey.popupCellularDisabledDesc), Application.getString(TextKey.genWarning), SystemMessage.getUiControlStrings(), true)).showDialog(true, SystemMessage.getUiControlStrings() != null);
          }

          final Player player;

          CellularDisabledNotifier(Player player)
          {
                    this.player = player;
          }
}
