/*
 * Declares a single no-argument refresh() callback for implementers to provide.
 */
package com.lormeno.twintv.ui2.interfaces;

public interface Refreshable {
    void refresh();
}
