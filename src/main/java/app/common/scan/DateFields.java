/*
 * Reads day, month and year from a Calendar, with the month made 1-based.
 */
package app.common.scan;

import java.util.Calendar;

public class DateFields {
	private final Calendar calendar;

	public DateFields(Calendar calendar) {
		this.calendar = calendar;
	}

	public int getMonth() {
		// Calendar.MONTH counts from zero, so January is 0 and is returned as 1.
		return calendar.get(Calendar.MONTH) + 1;
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}
}
