/*
 * Three alert levels a scheduled item can carry; new items start at normal.
 */
package com.lormeno.twintv.data.entities;

public enum AlertLevel {
    normal, alert, emergency;
}
