/*
 * Checks that the database date helper writes a calendar as day-month-year hour:minute:second text
 * and reads that text back to the same instant, and that null maps to empty text while empty or
 * year-first text reads back as null.
 */
package es.telterex.database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppDbDateParserTest {

	@Test
	public void datesGoToTheStoredTextAndBackAndAMissingDateIsEmpty() {
		// GregorianCalendar months are zero-based, so the JUNE constant gives the 06 in the
		// expected text.
		Calendar date = new GregorianCalendar(2024, Calendar.JUNE, 2, 21, 30, 5);
		assertEquals("02-06-2024 21:30:05", AppDbDateParser.parseCalendarSQLiteDateStrig(date));
		assertEquals(date.getTimeInMillis(), AppDbDateParser.parseSQLiteDateString("02-06-2024 21:30:05").getTimeInMillis());
		// An open track has no end: it is written as "" and read back as no date.
		assertEquals("", AppDbDateParser.parseCalendarSQLiteDateStrig(null));
		assertNull(AppDbDateParser.parseSQLiteDateString(""));
		assertNull(AppDbDateParser.parseSQLiteDateString("2024-06-02"));
	}
}
