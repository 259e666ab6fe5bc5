/*
 * Positive-button handler for the no-rights dialog that dismisses the dialog it is attached to.
 */
package com.lormeno.twintv.data.core;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    final NoRightsDialog owner;

    DismissClickListener(final NoRightsDialog dialog)
    {
        owner = dialog;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
