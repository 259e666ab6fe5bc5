package com.lormeno.twintv.application;

/**
 * Orientation of a View.
 */
enum Orientation
{
    /** Vertical */
    vertical,
    /** Horizontal */
    horizontal
}
