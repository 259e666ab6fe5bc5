/*
 * OK handler of NoRightsDialog: cancels the dialog and then sends the player back with a system
 * trigger tagged BLOCKED_CONTENT, the same trigger PincodeLockedOkListener uses.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

final class NoRightsOkListener
          implements android.content.DialogInterface.OnClickListener
{

          @Override
          public final void onClick(DialogInterface dialoginterface, int i)
          {
                    dialoginterface.cancel();
                    parent.player.onTriggeredBack(new Trigger(TriggerType.system, "BLOCKED_CONTENT"));
          }

          final NoRightsDialog parent;

          NoRightsOkListener(NoRightsDialog norightsdialog)
          {
                    parent = norightsdialog;
          }
}
