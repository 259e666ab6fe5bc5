/*
 * Declares a single no-argument tick() callback for implementers to provide.
 */
package com.lormeno.twintv.ui2.interfaces;

public interface Tickable {
    void tick();
}
