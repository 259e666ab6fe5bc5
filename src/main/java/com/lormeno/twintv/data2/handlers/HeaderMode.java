/*
 * Whether StringTable reads the stream's first row as header strings or as data.
 */
package com.lormeno.twintv.data2.handlers;

enum HeaderMode
{
    header,
    no_header
}
