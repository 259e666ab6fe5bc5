package com.lormeno.twintv.data2.handlers;

import java.util.ArrayList;
import java.util.List;

/**
 * message carries the refresh interval, and items starts empty, never null.
 */
final class BookmarkResponse {
	public String message;
	public String code;
	public String status;
	public String count;
	List items = new ArrayList();

	public BookmarkResponse() {
	}
}
