package se.dravavia.tesapp.util;

import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.dravavia.tesapp.data.models.Person;

public final class RfidUtils {

	protected static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'A', 'B', 'C', 'D', 'E', 'F'};


	/**
	 * Uses a regex to extract the Yubico one-time password from the intent data string.
	 *
	 * @param intent The broadcast intent.
	 * @return The one-time password, (Can be null) if it was unable to extract it.
	 */
	public static String extractYubicoOtp(Intent intent) {
		String data = intent.getDataString();
		// Anything shorter than 44 characters cannot hold a one-time password, so it returns null without
		// running the regex.
		if (data == null || data.length() < 44) {
			return null;
		}
		// Anchored at the end, this takes the final 44 characters, which may only be letters,
		// digits or '!'.
		Pattern pattern = Pattern.compile("^.*([a-zA-Z0-9!]{44})$");
		Matcher matcher = pattern.matcher(data);
		if (!matcher.matches()) {
			return null;
		}
		return matcher.group(1);
	}

	/**
	 * Takes raw uid bytes and makes them into an rfid string.
	 *
	 * @param rawUidBytes The raw uid bytes.
	 * @return A string representation of the rfid.
	 */
	public static String toRfidHex(byte[] rawUidBytes) {
		// Two uppercase hex characters per byte: {0x0A, 0xFF} gives "0AFF" before the suffix.
		char[] buffer = new char[rawUidBytes.length * 2];
		for (int i = 0; i < rawUidBytes.length; ++i) {
			int byteX = rawUidBytes[i] & 0xFF;
			buffer[i * 2] = HEX_DIGITS[byteX >>> 4];
			buffer[i * 2 + 1] = HEX_DIGITS[byteX & 0x0F];
		}
		return new String(buffer) + "000225";
	}

	/**
	 * Either of the two RFID fields matches, case-insensitively, with or without the "000225"
	 * suffix; a null person never matches.
	 */
	public static boolean matchesRfid(Person person, String rfid) {
		return person != null &&
				(person.getRFID() != null &&
						(person.getRFID().equalsIgnoreCase(rfid) ||
								person.getRFID().equalsIgnoreCase(rfid + "000225")) ||
						person.getRFIDSecond() != null &&
								(person.getRFIDSecond().equalsIgnoreCase(rfid) ||
										person.getRFIDSecond().equalsIgnoreCase(rfid + "000225")));
	}
}
