/*
 * Row layout of a StringTable: 16-bit values or newline-terminated text fields; only strings
 * builds the field index.
 */
package com.lormeno.twintv.data2.handlers;

enum TableKind
{
    shorts,
    strings
}
