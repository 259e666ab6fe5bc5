/*
 * Persists a UserSession: load may fail with IOException, save returns nothing.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.UserSession;

import java.io.IOException;

interface EntityStore
{
    UserSession load() throws IOException;

    void save(UserSession session);
}
