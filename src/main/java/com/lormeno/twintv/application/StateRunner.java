/*
 * Runnable that runs one start-up step by handing a new StateExecutor to executeOnMain, so each
 * run reads the player's state as it is at that moment.
 */
package com.lormeno.twintv.application;

final class StateRunner
          implements Runnable
{

          @Override
          public final void run()
          {
				new StateExecutor(this).executeOnMain(new String[] { "" });
          }

          final Player player;

          StateRunner(Player player)
          {
                    this.player = player;
          }
}
