package com.lormeno.twintv.data2.handlers;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public final class DateTimeUtilities {
	/**
	 * Creates the boundary time for the given time: the start of its guide day,
	 * at 00:00 plus EPG_START_TIME_OF_DAY seconds. A time before that boundary
	 * belongs to the previous guide day, so the previous day's boundary is
	 * returned then.
	 */
	public static int getBoundaryTime(final int sanityTime, final int EPG_START_TIME_OF_DAY, TimeZone timezone) {
		final Calendar sanityTimeTemplate = GregorianCalendar.getInstance();
		sanityTimeTemplate.setTimeZone(timezone);
		sanityTimeTemplate.setTime(new Date(sanityTime * 1000L));

		Calendar boundaryTemplate = (Calendar) sanityTimeTemplate.clone();
		boundaryTemplate.set(Calendar.HOUR_OF_DAY, 0);
		boundaryTemplate.set(Calendar.MINUTE, 0);
		// SECOND may exceed 59; the lenient calendar rolls it over, so 21600 gives 06:00.
		boundaryTemplate.set(Calendar.SECOND, EPG_START_TIME_OF_DAY);
		boundaryTemplate.set(Calendar.MILLISECOND, 0);

		// Before this day's boundary: use the previous day's boundary
		if (sanityTimeTemplate.before(boundaryTemplate)) {
			// Example: with 21600, 03:00 on a day maps to 06:00 on the day before.
			boundaryTemplate = (Calendar) sanityTimeTemplate.clone();
			boundaryTemplate.add(Calendar.DAY_OF_MONTH, -1);
			boundaryTemplate.set(Calendar.HOUR_OF_DAY, 0);
			boundaryTemplate.set(Calendar.MINUTE, 0);
			boundaryTemplate.set(Calendar.SECOND, EPG_START_TIME_OF_DAY);
			boundaryTemplate.set(Calendar.MILLISECOND, 0);
		}

		return (int) (boundaryTemplate.getTime().getTime() / 1000);
	}



	/**
	 * @param sanityTime elapsed time (in seconds) since midnight, January 1, 1970
	 */
	public static String formatDate(final int sanityTime, final String format) {
		// The shared formatter gets a new pattern on every call, so applying the pattern and
		// formatting must happen under one lock.
		synchronized(GuideCompilerHandler.dateFormat) {
			GuideCompilerHandler.dateFormat.applyPattern(format);
			final Date time = new Date(sanityTime * 1000L);
			return GuideCompilerHandler.dateFormat.format(time);
		}
	}


	public static int addDays(int of , int days,TimeZone timezone){
		final Calendar sanityTimeTemplate = GregorianCalendar.getInstance();
		sanityTimeTemplate.setTimeZone(timezone);
		sanityTimeTemplate.setTime(new Date(of * 1000L));
		// Adds calendar days in the given zone. Across a daylight-saving change, the result is not
		// days * 86400 seconds away.
		sanityTimeTemplate.add(Calendar.DAY_OF_MONTH, days);
		return (int) (sanityTimeTemplate.getTime().getTime()/1000);
	}
}
