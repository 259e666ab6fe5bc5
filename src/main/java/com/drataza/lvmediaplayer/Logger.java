package com.drataza.lvmediaplayer;

/**
 * Central logging entry point; logging is disabled, so messages are discarded.
 */
final class Logger 
{
	/**
	 * Body is empty. Callers still build the message strings, because Java evaluates arguments
	 * first.
	 */
	public final static void log(String tag, String message)
	{
	}
}
