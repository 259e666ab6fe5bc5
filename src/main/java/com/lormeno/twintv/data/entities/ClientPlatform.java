/*
 * Serializable pairing of a client name with a Platform constant resolved from its text name when
 * the object is built.
 */
package com.lormeno.twintv.data.entities;

import java.io.Serializable;

public final class ClientPlatform implements Serializable
{
    private String name;
    private Platform platform;
    
    public ClientPlatform(final String name, final String platformName) {
        this.name = name;
        // valueOf is case-sensitive, so an unknown name throws IllegalArgumentException and a null
        // name throws NullPointerException.
        this.platform = Platform.valueOf(platformName);
    }
    
    public final String getName() {
        return this.name;
    }
    
    public final Platform getPlatform() {
        return this.platform;
    }
}
