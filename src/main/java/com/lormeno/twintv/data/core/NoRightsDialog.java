/*
 * Runnable that startApplication posts when a channel fails the entitlement check. It builds a
 * non-cancelable dialog naming the channel, with an OK button that only dismisses it. When config
 * SystemMessage.UiControl.title is set, the dialog also gets a neutral button with that text.
 */
package com.lormeno.twintv.data.core;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ChannelItem;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class NoRightsDialog implements Runnable
{
    final ChannelItem entity;

    NoRightsDialog(final ChannelItem entity)
    {
        this.entity = entity;
    }

    public final void run()
    {
        final AlertDialog.Builder bld = new AlertDialog.Builder(AndroidUtilities.getActivity());
        // The channel title fills the format specifier in the localized description.
        bld.setMessage(String.format(Application.getString(TextKey.popupNorightsGeoDescription), entity.getTitle()));
        bld.setCancelable(false);
        bld.setPositiveButton(Application.getString(TextKey.popupNorightsOk), new DismissClickListener(this));

        final String dismissText = Settings2.getConfigValue("SystemMessage.UiControl.title", null);
        if (dismissText != null)
        {
            bld.setNeutralButton(Settings2.getConfigValue("SystemMessage.UiControl.title", ""), null);
        }

        MessageDialog dialog = new MessageDialog(bld.create());
        dialog.setDialogTitle(Application.getString(TextKey.popupNorightsTitle));
        dialog.setDialogIcon();
        dialog.showDialog(true, Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null);
    }
}
