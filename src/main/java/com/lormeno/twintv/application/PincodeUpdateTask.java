/*
 * Saves a new master pincode in the background by writing it as the label of the household from
 * the first household handler, then sending the household back through updateHousehold.
 * updateHousehold2 returns the pincode on success, or null after storing the ServiceException in
 * error. getMediaType then either finishes MasterPincode or shows the error message in a toast.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.widget.Toast;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.ContentItem;
import com.lormeno.twintv.data2.async.AsyncTask2;

final class PincodeUpdateTask extends AsyncTask2
{
    /**
     * Set only on failure; getMediaType reads its error info when the result is null.
     */
    ServiceException error;
    final MasterPincode pincode;
    final String newPincode;
    final View view;

    PincodeUpdateTask(MasterPincode pincode, String newPincode, View view)
    {
        error = null;
        this.pincode = pincode;
        this.newPincode = newPincode;
        this.view = view;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return updateHousehold2();
    }

    @Override
    protected final void getMediaType(Object result)
    {
        if(result != null)
        {
            MasterPincode.finishWithSuccess(pincode);
            view.setClickable(true);
            return;
        } else
        {
            Toast.makeText(pincode, error.getErrorInfo().getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
    }

    private String updateHousehold2()
    {
        String result;
        try
        {
            ContentItem contentitem = HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold();
            // The label is the field PincodeDismissListener compares entered pins against.
            contentitem.setLabel(newPincode);
            HandlerRegistry.getInstance().getHouseholdHandlers()[0].updateHousehold(contentitem);
            result = newPincode;
        }
        catch(ServiceException serviceexception)
        {
            serviceexception.printStackTrace();
            error = serviceexception;
            result = null;
        }
        return result;
    }
}
