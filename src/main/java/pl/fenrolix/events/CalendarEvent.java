package pl.fenrolix.events;

/**
 * Event asking the calendar to show a month; the month is 1-based.
 */
public class CalendarEvent {

	private int mMonth;
	private int mYear;

	/**
	 * Stores both values as given, with no range check on month or year.
	 */
	public CalendarEvent(int month, int year) {

		mMonth = month;
		mYear = year;

	}

	public int getMonth() {
		return mMonth;
	}

	public int getYear() {
		return mYear;
	}
}
