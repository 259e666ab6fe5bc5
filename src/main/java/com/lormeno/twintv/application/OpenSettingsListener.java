/*
 * Settings button of CellularDisabledDialog: starts a settings screen from the player activity,
 * choosing SettingsMain with an index extra of 3 on large screens and SettingsViewOptions
 * otherwise.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;
import android.content.Intent;

import com.lormeno.twintv.ui.layout.DisplayUtils;

final class OpenSettingsListener
          implements android.content.DialogInterface.OnClickListener
{

          @Override
          public final void onClick(DialogInterface dialoginterface, int i)
          {
					Intent intent;

					// The screen size is checked on each click, not when the listener is built.
					if (DisplayUtils.isLargeScreen()) {
						intent = new Intent(parent.player, SettingsMain.class);
						intent.putExtra("index", 3);
					} else {
						intent = new Intent(parent.player,
								SettingsViewOptions.class);
					}

					parent.player.startActivity(intent);
          }

          final CellularDisabledDialog parent;

          OpenSettingsListener(CellularDisabledDialog cellulardisableddialog)
          {
                    parent = cellulardisableddialog;
          }
}
