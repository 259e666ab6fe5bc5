package com.lormeno.twintv.data2.handlers;

import java.util.ArrayList;
import java.util.List;

/**
 * cacheTime carries the refresh interval, and items starts empty, never null.
 */
final class BookmarkResponse {
	public String cacheTime;
	public String serverTime;
	public String sessionId;
	public String value;
	List items = new ArrayList();

	public BookmarkResponse() {
	}
}
