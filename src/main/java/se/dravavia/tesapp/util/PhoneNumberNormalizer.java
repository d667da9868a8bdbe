/*
 * Reduces a phone number to national format through libphonenumber and then applies a character
 * filter. Input that cannot be parsed gets only the filter, and null yields an empty string.
 */
package se.dravavia.tesapp.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public final class PhoneNumberNormalizer {

	public static String normalize(String number) {
		final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
		if (number != null) {
			Phonenumber.PhoneNumber numberProto;
			try {
				// With an empty region, parsing succeeds only for numbers in international form
				// with a leading plus. Other numbers throw and take the fallback path below.
				numberProto = phoneUtil.parse(number, "");
			}
			catch (NumberParseException e) {
				// The number could not be parsed. Return what we could get.
				return number.replaceAll("[[^0-9]+/g]", "");
			}
			number = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);

			number = number.replaceAll("[[^0-9]+/g]", "");
			return number;
		}
		return "";
	}
}
