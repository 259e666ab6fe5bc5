/*
 * OK handler of NetworkErrorDialog that asks the player to reconnect by posting
 * player.reconnectTask to player.uiHandler rather than running it inside the click.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class NetworkErrorOkListener
          implements android.content.DialogInterface.OnClickListener
{

          @Override
          public final void onClick(DialogInterface dialoginterface, int i)
          {
                    parent.player.uiHandler.post(parent.player.reconnectTask);
          }

          final NetworkErrorDialog parent;

          NetworkErrorOkListener(NetworkErrorDialog networkerrordialog)
          {
                    parent = networkerrordialog;
          }
}
