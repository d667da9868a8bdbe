/*
 * Writes a date as six bytes: year without the century, month, day, hour, minute and second.
 * Calendar.getInstance uses the default time zone and locale.
 */
package se.dravavia.tesapp.managers.bt.timestamp;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

public final class DateEncoder {
	public static void write(Date date, OutputStream out) throws IOException {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int y = cal.get(Calendar.YEAR)-2000, // Excluding century.
			m = cal.get(Calendar.MONTH) + 1, // 0-based!
			d = cal.get(Calendar.DATE),
			H = cal.get(Calendar.HOUR_OF_DAY),
			M = cal.get(Calendar.MINUTE),
			s = cal.get(Calendar.SECOND);

		// OutputStream.write(int) sends only the low 8 bits of each value.
		out.write(y);
		out.write(m);
		out.write(d);
		out.write(H);
		out.write(M);
		out.write(s);
	}
}
