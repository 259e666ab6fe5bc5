/*
 * Declares a single no-argument dismiss() callback for implementers to provide.
 */
package com.lormeno.twintv.ui2.interfaces;

public interface Dismissable {
    void dismiss();
}
