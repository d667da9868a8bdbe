/*
 * Splits a string on a delimiter with trimming, and capitalizes the first letter of a string.
 */
package se.dravavia.tesapp.util;

public final class StringUtils {

	public static String[] split(String str, char delimiter) {
		final String trimmedString = str.trim();
		if (trimmedString.length() == 0) {
			return new String[0];
		}
		// Counts elements as one plus every delimiter except a trailing one, so "a," gives one
		// element.
		int sizeOfElements = 1;
		int trimmedStringSize = trimmedString.length();
		for (int index = 0; index < trimmedStringSize; index++) {
			if (delimiter == trimmedString.charAt(index)) {
				if (index != trimmedStringSize - 1) // If delimiter is at end just ignore it
				{
					sizeOfElements++;
				}
			}
		}

		String[] splittedString = new String[sizeOfElements];
		int lastDelimiterIndex = 0;
		int firstIndex = 0;
		int secondIndex = 0;
		for (int i = 0; i < trimmedStringSize; i++) {
			if (delimiter == trimmedString.charAt(i)) {
				String element = trimmedString.substring(firstIndex, i).trim();
				splittedString[secondIndex] = element;
				firstIndex = i + 1;
				lastDelimiterIndex = i;
				secondIndex++;
			}
		}

		// lastDelimiterIndex starts at 0, which equals the last index of a one-character string,
		// so that case is added explicitly. Only this final segment is left untrimmed, so "a, b"
		// gives "a" and " b".
		if ((trimmedStringSize == 1 && secondIndex == 0) || lastDelimiterIndex != trimmedStringSize - 1) {
			String finalStr = trimmedString.substring(firstIndex, trimmedStringSize);
			splittedString[secondIndex] = finalStr;
		}

		return splittedString;
	}

	public static String capitalize(String text) {
		// Uppercases with the default locale. A null text throws.
		if (text.length() > 0) {
			return text.substring(0, 1).toUpperCase() + text.substring(1);
		}
		return "";
	}
}
