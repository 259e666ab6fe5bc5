/*
 * OK handler for CellularDisabledDialog that does nothing; pressing the button still closes the
 * AlertDialog, so closing is its only effect.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class NoOpClickListener
          implements android.content.DialogInterface.OnClickListener
{

          @Override
          public final void onClick(DialogInterface dialoginterface, int i)
          {
          }

          final CellularDisabledDialog parent;

          NoOpClickListener(CellularDisabledDialog cellulardisableddialog)
          {
                    parent = cellulardisableddialog;
          }
}
