package com.lormeno.twintv.data2.handlers;

import java.util.Map;
import java.util.Properties;

/**
 * One parsed response entry; BookmarkManager reads itemRef and position from properties.
 */
final class ResponseItem {
	Properties properties;
	Map attributes;
	String text;

	ResponseItem() {
	}
}
