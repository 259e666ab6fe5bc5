/*
 * Declares login, logout, account reset, and household read and update operations, with
 * isSupported telling whether a PIN type is handled.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.ContentItem;

public interface AccountManager
{
    boolean isSupported(PinType type);

    ContentItem login() throws ServiceException;
    ContentItem login(String email, String password) throws ServiceException;
    void logout() throws ServiceException;
    ContentItem getHousehold();
    void resetAccount() throws ServiceException;
    void updateHousehold(ContentItem household) throws ServiceException;
}
