/*
 * Four logging levels, declared in order from none to high.
 */
package com.lormeno.twintv.data.core;

public enum LogLevel {

	none,

	low,

	medium,

	high
}
