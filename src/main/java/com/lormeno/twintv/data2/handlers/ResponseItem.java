package com.lormeno.twintv.data2.handlers;

import java.util.Map;
import java.util.Properties;

/**
 * One parsed response entry; BookmarkManager reads itemRef and position from attributes.
 */
final class ResponseItem {
	String name;
	Properties attributes;
	Map relationships;

	ResponseItem() {
	}
}
