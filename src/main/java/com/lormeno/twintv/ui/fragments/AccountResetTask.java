/*
 * Resets the account in the background through the first household handler and, if that succeeds,
 * flags a pending logout, sends both change broadcasts and starts Splash. doInBackground produces
 * a String or null. getMediaType casts its argument to that String and only acts on non-null, so a
 * failure leaves the current screen untouched.
 */
package com.lormeno.twintv.ui.fragments;

import android.content.Intent;

import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;

final class AccountResetTask extends AsyncTask2 {
    final SettingsAccountFragment fragment;
    
    AccountResetTask(SettingsAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Object doInBackground(Object[] params) {        
        return resetAccount2();
    }

    @SuppressWarnings("synthetic-access")
    @Override
    protected final void getMediaType(Object result) {  
        final String returnCode = (String) result;
        if (returnCode != null) { // null when the reset failed
            // Set before the broadcasts and startActivity so the flag is already true when Splash
            // is started.
            Splash.logoutPending = true;

            Intent intent = new Intent(fragment.getActivity(), Splash.class);

            TwinTVBaseActivity.broadcastContentChanged(fragment.getActivity());
            AbstractSettingsActivity.broadcastWhatever(fragment.getActivity());

            fragment.startActivity(intent);
        }
    }
    
    /**
     * Resets the account through the household handler.
     * @return returnCode
     */
    private static String resetAccount2() {
        String returnCode = null;
        try {
            HandlerRegistry.getInstance().getHouseholdHandlers()[0].resetAccount();
            // Any non-null value means success to getMediaType. Only a ServiceException leaves
            // null, and other exceptions are not caught here.
            returnCode = ""; //success!
        } catch (ServiceException pEx) {
            pEx.printStackTrace();
            // The failure is reported here because getMediaType does nothing when the result is
            // null.
            TwinTVBaseActivity.postServiceEvent(pEx);
            returnCode = null;
        }
        return returnCode;
    }  
}
