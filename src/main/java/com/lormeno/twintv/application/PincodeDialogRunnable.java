package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.dialogs.PincodeDialog;
import com.lormeno.twintv.ui.layout.LoginThrottle;

/**
 * Asks for the pincode, passing the title of the player's leaf item. The entered pin is
 * checked against source when the dialog is dismissed.
 */
final class PincodeDialogRunnable
          implements Runnable
{

          @Override
          public final void run()
          {
                    PincodeDialog pincodedialog = new PincodeDialog(player);
                    pincodedialog.setOnDismissListener(new PincodeDismissListener(this, pincodedialog));
                    pincodedialog.showWithButton(TriggerType.content, player.getLeafItem().getTitle());
          }

          final Player player;
          final LoginThrottle source;

          PincodeDialogRunnable(Player player, LoginThrottle loginthrottle)
          {
                    this.player = player;
                    source = loginthrottle;
          }
}
