/*
 * Deletes or updates a stored ScheduledItem message.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data.entities.ScheduledItem;

public interface MessageStore
{
    void deleteMessage(ScheduledItem msg);
    void updateMessage(ScheduledItem msg);
}
