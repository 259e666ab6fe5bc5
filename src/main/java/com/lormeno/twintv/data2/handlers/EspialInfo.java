/*
 * Holds a name, description and enabled flag tied to an owning EspialHandler; the constructor's
 * byte argument is ignored.
 */
package com.lormeno.twintv.data2.handlers;

final class EspialInfo {
    String name;
    String description;
    boolean enabled;
    final EspialHandler owner;

    private EspialInfo(EspialHandler owner) {
        this.owner = owner;
    }

    EspialInfo(EspialHandler owner, byte unused) {
        this(owner);
    }
}
