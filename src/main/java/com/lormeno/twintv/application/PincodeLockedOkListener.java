/*
 * OK handler of PincodeLockedDialog: sends the player back with a system trigger tagged
 * BLOCKED_CONTENT. Unlike NoRightsOkListener, it does not cancel the dialog first and leaves the
 * button click to close it.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

final class PincodeLockedOkListener
          implements android.content.DialogInterface.OnClickListener
{

          @Override
          public final void onClick(DialogInterface dialoginterface, int i)
          {
                    parent.player.onTriggeredBack(new Trigger(TriggerType.system, "BLOCKED_CONTENT"));
          }

          final PincodeLockedDialog parent;

          PincodeLockedOkListener(PincodeLockedDialog pincodelockeddialog)
          {
                    parent = pincodelockeddialog;
          }
}
