/*
 * Opens the MenuMore activity with the full item list of a MenuDialog. The tap is recorded as a
 * "Morebutton" ui trigger on the dialog and in two TwinTVBaseActivity slots. The list is stored
 * under a fresh action id, and only that id travels in the intent. The dialog is then dismissed
 * and the activity started.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Intent;
import android.view.View;

import com.lormeno.twintv.application.MenuMore;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

import java.util.List;

final class MoreClickListener
  implements android.view.View.OnClickListener
{

  MoreClickListener(MenuDialog menudialog, List list, int i)
  {
    dialog = menudialog;
    items = list;
    visibleCount = i;
  }

  @Override
  public final void onClick(View view)
  {
    dialog.setLastAction(new Trigger(TriggerType.ui, "Morebutton"));
    TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.ui, "Morebutton"));
    TwinTVBaseActivity.setScreenOpenTrigger(new Trigger(TriggerType.ui, "Morebutton"), false);
    
    Intent i = new Intent(dialog.getContext(), MenuMore.class);
    // For example, 10 items and getNumColumns returning 5 gives 10 - (5 - 1) = 6.
    i.putExtra("TO_BE_SHOWN", items.size() - (MenuDialog.getNumColumns(visibleCount) - 1));
    int callerActionId = TwinTVBaseActivity.nextActionId();
    // The list itself is not put in the intent; MenuMore receives the key under "UiControls".
    TwinTVBaseActivity.putListResult(callerActionId, items);
    
    // start the "more" screen and pass all items
    i.putExtra("UiControls", callerActionId);
    dialog.dismiss();
    dialog.getContext().startActivity(i);
  }

  final MenuDialog dialog;
  final List items;
  final int visibleCount;
}
