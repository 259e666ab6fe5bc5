/*
 * Changes the master PIN off the UI thread by loading the household, storing the new PIN on it and
 * saving it through the first household handler. updateMasterPin returns the new PIN, or null
 * after a ServiceException, which it also keeps in lastError. getMediaType uses that value to show
 * either a success toast and clear the three PIN fields, or the error's message.
 */
package com.lormeno.twintv.ui.fragments;

import android.widget.EditText;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.ContentItem;

final class MasterPinTask extends AsyncTask2 {
    final SettingsChangeMasterPinFragment fragment;
    
    /**
     * Written only by updateMasterPin on failure and read by getMediaType in the null branch. Each
     * task instance therefore carries its own error.
     */
    ServiceException lastError = null;
    final String newPin;
    final EditText currentPinField;
    final EditText newPinField;
    final EditText repeatPinField;
    
    
    MasterPinTask(final SettingsChangeMasterPinFragment fragment, final String newPin, final EditText currentPinField, EditText newPinField, EditText repeatPinField) {
        this.fragment = fragment;
        this.newPin = newPin;
        this.currentPinField = currentPinField;
        this.newPinField = newPinField;
        this.repeatPinField = repeatPinField;
    }
    
    @Override
    protected final Object doInBackground(Object[] params) {        
        return updateMasterPin();
    }

    @Override
    protected final void getMediaType(Object result) {  
        /* Make a Toast! */
        final String str = (String) result;
        // Null means updateMasterPin caught a ServiceException, so lastError is set in the else
        // branch.
        if (str != null) {
            Toast.makeText(fragment.getActivity(), Application.getString(TextKey.settingsMasterpinSucceeded), Toast.LENGTH_SHORT).show();
            // The fields are cleared only on success, so after a failure the user can correct the
            // input instead of retyping it.
            currentPinField.setText("");
            newPinField.setText("");
            repeatPinField.setText("");
        } else {
            Toast.makeText(fragment.getActivity(), lastError.getErrorInfo().getMessage(), Toast.LENGTH_SHORT).show();
        }   
    }
    
    /**
     * Stores the new master PIN on the household.
     */
    private String updateMasterPin() {
        String masterPin = null;
        try {      
            ContentItem household = HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold();
            // The PIN is stored as the household item's label. Both handler calls act on the same
            // item, so the change is saved by updateHousehold.
            household.setLabel(newPin);
            HandlerRegistry.getInstance().getHouseholdHandlers()[0].updateHousehold(household);
            // Returning the PIN itself gives getMediaType a non-null marker of success.
            masterPin = newPin;
        } catch (ServiceException pEx) {         
            pEx.printStackTrace();
            lastError = pEx;
            masterPin = null;
        }
        return masterPin;
    }  
}
