/*
 * Read-only row access to a loaded guide table: row count, fields as strings or shorts, events
 * built from rows, and close.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Event;

public interface GuideTable
{
    Event getEvent(short row, int baseTime, byte[] keyData);

    String getString(short row, int column);

    short getCount();

    String[] getStrings(short row);

    void close();

    short[] getShorts(short row);
}
