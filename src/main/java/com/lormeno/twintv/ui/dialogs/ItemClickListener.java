/*
 * Handles a tap on one menu entry of a MenuDialog. The constructor captures the dialog, the tapped
 * button, its screen and its action. On click, it records the button as selected and broadcasts
 * content and settings changes. It then records a ui trigger named after the button's alias, runs
 * the action animated with the tapped view, and dismisses the dialog.
 */
package com.lormeno.twintv.ui.dialogs;

import android.view.View;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Player;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.application2.HMultiPane;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui2.dialog.BasePopupDialog;

final class ItemClickListener
  implements android.view.View.OnClickListener
{
  ItemClickListener(MenuDialog menudialog, PopupButton popupbutton, ScreenInfo screeninfo, Action action)
  {
    dialog = menudialog;
    menuItem = popupbutton;
    tab = screeninfo;
    entry = action;
  }

  @Override
  public final void onClick(View view)
  {
    // Kept in a static MenuDialog field rather than on this dialog instance, so the selection
    // outlives the dismissal at the end of this method.
    MenuDialog.selectedItemId = menuItem.getUniqueId();
    
    boolean isInPlayer = (AndroidUtilities.getActivity() instanceof Player) && tab.getScreenClass().equals("Player");
    boolean isInMultiPane = (AndroidUtilities.getActivity() instanceof HMultiPane) && tab.getPageType().equals("THMultiPane");
    // The content-changed broadcast is skipped only when the current activity already is the
    // target: a Player whose screen class is "Player", or an HMultiPane whose page type is
    // "THMultiPane".
    boolean notInFullscreen = !(isInPlayer || isInMultiPane);
    if(notInFullscreen)
      TwinTVBaseActivity.broadcastContentChanged(dialog.getContext());

    AbstractSettingsActivity.broadcastWhatever(dialog.getContext());
    
    // The trigger is set before the action runs and before the dialog is dismissed.
    dialog.setLastAction(new Trigger(TriggerType.ui, menuItem.getAlias()));
    entry.executeAnimated(null, BasePopupDialog.lastAction, view, true);
    dialog.dismiss();
  }

  final MenuDialog dialog;
  final PopupButton menuItem;
  final ScreenInfo tab;
  final Action entry;
}
