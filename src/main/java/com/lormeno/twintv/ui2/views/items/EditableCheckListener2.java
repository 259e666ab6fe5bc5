/*
 * Passes each checked-state change, with the owning editable, to
 * ListViewItemEditable.handleCheckChanged; it must be attached to a CheckBox, or the cast throws
 * ClassCastException.
 */
package com.lormeno.twintv.ui2.views.items;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class EditableCheckListener2 implements android.widget.CompoundButton.OnCheckedChangeListener {
    final ListViewItemEditable editable;

    EditableCheckListener2(ListViewItemEditable listviewitemeditable) {
        this.editable = listviewitemeditable;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ListViewItemEditable.handleCheckChanged(editable, (CheckBox) buttonView, isChecked);
    }
}
