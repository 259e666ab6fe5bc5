/*
 * Supplies the value for one placeholder name; returning null makes VariableParser insert an empty
 * string.
 */
package com.lormeno.twintv.data2.async;

public interface VariableResolver
{
    String resolve(String var);
}
