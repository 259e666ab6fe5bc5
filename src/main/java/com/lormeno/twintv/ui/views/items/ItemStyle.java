/*
 * Channel item styles: button fixes the item's size, selector keeps the parent's measure specs.
 */
package com.lormeno.twintv.ui.views.items;

public enum ItemStyle {

	button,
	
	selector,
}
