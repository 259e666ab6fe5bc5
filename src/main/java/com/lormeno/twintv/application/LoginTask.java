/*
 * Logs in with a username and password in the background through the first household handler, then
 * reports the outcome. attemptLogin stores any ServiceException in loginError and returns null, so
 * getMediaType can tell a failure with service details from a login that just returned nothing.
 * The view is made clickable again in both outcomes.
 */
package com.lormeno.twintv.application;

import android.view.View;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.ContentItem;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.data2.async.AsyncTask2;

final class LoginTask extends AsyncTask2
{
    /**
     * Set only by attemptLogin; stays null when login returned normally.
     */
    private ServiceException loginError;
    final Login login;
    final String username;
    final String password;
    final View view;

    LoginTask(Login login, String username, String password, View view)
    {
        this.login = login;
        this.username = username;
        this.password = password;
        this.view = view;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return attemptLogin();
    }

    @Override
    protected final void getMediaType(Object result)
    {
        if(result == null)
        {
            // No exception but a null item: the generic wrong username or password message is
            // shown instead of service error info.
            if(loginError == null)
                Login.showLoginError(new SystemMessage(Application.getString(TextKey.genWarning), Application.getString(TextKey.errLoginUsernamePassw), null));
            else
                Login.showLoginError(loginError.getErrorInfo());
            view.setClickable(true);
            return;
        } else
        {
            login.onLoginSucceeded();
            view.setClickable(true);
            return;
        }
    }

    private ContentItem attemptLogin()
    {
        ContentItem contentitem;
        try
        {
            contentitem = HandlerRegistry.getInstance().getHouseholdHandlers()[0].login(username, password);
        }
        catch(ServiceException serviceexception)
        {
            loginError = serviceexception;
            contentitem = null;
        }
        return contentitem;
    }
}
