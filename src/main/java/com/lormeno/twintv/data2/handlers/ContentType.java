/*
 * Enumerates nine content kinds, with ordinals following the order declared.
 */
package com.lormeno.twintv.data2.handlers;

public enum ContentType {
	Asset,
	Channel,
	Feature,
	App,
	Product,
	Event,
	Skin,
	Package,
	Coupon
}
