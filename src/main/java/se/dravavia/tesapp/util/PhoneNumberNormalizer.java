package se.dravavia.tesapp.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.f;
import com.google.i18n.phonenumbers.g;
import com.google.i18n.phonenumbers.h;

import java.util.Arrays;
import java.util.regex.Matcher;

public final class PhoneNumberNormalizer {

	/**
	 * Null gives ""; a number that cannot be parsed falls back to its digits only.
	 */
	public static String normalize(String number) {
		final f phoneUtil = f.a();
		if (number != null) {
			h.a_2 numberProto;
			try {
				// The default region is always empty here.
				numberProto = parse(number, "", phoneUtil);
			}
			catch (NumberParseException e) {
				// The number could not be parsed. Return what we could get.
				return number.replaceAll("[[^0-9]+/g]", "");
			}
			number = format(numberProto, f.a_2.c, phoneUtil);

			// Every non-digit is removed, so the formatted result is returned as bare digits.
			number = number.replaceAll("[[^0-9]+/g]", "");
			return number;
		}
		return "";
	}

	private static h.a_2 parse(String numberToParse, String defaultRegion, f
			phoneUtil) throws NumberParseException {
		h.a_2 phoneNumber = new h.a_2();
		// Null input and input longer than 250 characters are rejected before any scanning.
		if (numberToParse == null) {
			throw new NumberParseException(NumberParseException.a_2.NOT_A_NUMBER,
					"The phone number supplied was null.");
		}
		else if (numberToParse.length() > 250) {
			throw new NumberParseException(NumberParseException.a_2.TOO_LONG,
					"The string supplied was too long to parse.");
		}

		StringBuilder nationalNumber = new StringBuilder();
		String numberBeingParsed = numberToParse.toString();

		// RFC 3966 form: "tel:123;phone-context=+46" is rebuilt as "+46123".
		int indexOfPhoneContext = numberBeingParsed.indexOf(";phone-context=");
		if (indexOfPhoneContext >= 0) {
			int phoneContextStart = indexOfPhoneContext + ";phone-context=".length();
			// If the phone context contains a phone number prefix, we need to capture it, whereas
			// domains will be ignored.
			if (phoneContextStart < numberBeingParsed.length() - 1
					&& numberBeingParsed.charAt(phoneContextStart) == '+') {
				// Additional parameters might follow the phone context. If so, we will stop here
				// and assume that the information is in the stripped string, because including the
				// rest would prevent us of parsing it.
				int phoneContextEnd = numberBeingParsed.indexOf(';', phoneContextStart);
				if (phoneContextEnd > 0) {
					nationalNumber.append(numberBeingParsed.substring(phoneContextStart,
							phoneContextEnd));
				}
				else {
					nationalNumber.append(numberBeingParsed.substring(phoneContextStart));
				}
			}

			// Now append everything between the "tel:" prefix and the phone-context. This should
			// include the national number, an optional extension or isdn-subaddress component.
			int indexOfRfc3966Prefix = numberBeingParsed.indexOf("tel:");
			// Without a "tel:" prefix the number is taken from the start of the string.
			int numberStart = indexOfRfc3966Prefix >= 0
					? indexOfRfc3966Prefix + "tel:".length()
					: 0;
			nationalNumber.append(numberBeingParsed.substring(numberStart, indexOfPhoneContext));
		}
		else {
			CharSequence startsAsNationalNumber;
			Matcher plusCharMatcher = f.c.matcher(numberBeingParsed);
			// With no phone context, the text runs from the first match of f.c, cut at any f.e
			// match and then at any f.d match; no f.c match leaves it empty.
			if (plusCharMatcher.find()) {
				startsAsNationalNumber = numberBeingParsed.subSequence(plusCharMatcher.start(),
						numberBeingParsed.length());
				Matcher regionCodeMatcher = f.e.matcher(startsAsNationalNumber);
				if (regionCodeMatcher.find()) {
					startsAsNationalNumber = startsAsNationalNumber.subSequence(0,
							regionCodeMatcher.start());
				}
				Matcher matcher = f.d.matcher(startsAsNationalNumber);

				if (matcher.find()) {
					startsAsNationalNumber = startsAsNationalNumber.subSequence(0, matcher.start());
				}
			}
			else {
				startsAsNationalNumber = "";
			}
			nationalNumber.append(startsAsNationalNumber);
		}

		// Delete the isdn-subaddress and everything after it if it is present.
		int indexOfIsdn = nationalNumber.indexOf(";isub=");
		if (indexOfIsdn > 0) {
			nationalNumber.delete(indexOfIsdn, nationalNumber.length());
		}

		if (!f.a((CharSequence) nationalNumber)) {
			throw new NumberParseException(NumberParseException.a_2.NOT_A_NUMBER,
					"The string supplied did not seem to be a phone number.");
		}

		if (!phoneUtil.a(defaultRegion)
				&& (nationalNumber.length() == 0 || !f.a.matcher(nationalNumber).lookingAt())) {
			throw new NumberParseException(NumberParseException.a_2.INVALID_COUNTRY_CODE,
					"Missing or invalid default region.");
		}

		String normalizedNationalNumber = f.b(nationalNumber);

		if (normalizedNationalNumber.length() > 0) {
			if (normalizedNationalNumber == null) throw new NullPointerException();
			phoneNumber.d = true;
			phoneNumber.e = normalizedNationalNumber;
		}

		g.b_2 regionMetadata = phoneUtil.b("");
		StringBuilder normalizedNationalNumberBuilder = new StringBuilder();
		int countryCode;
		try {
			countryCode = phoneUtil.a(nationalNumber, regionMetadata,
					normalizedNationalNumberBuilder, phoneNumber);
		}
		catch (NumberParseException e) {
			Matcher matcher = f.a.matcher(nationalNumber);
			// A retry after the leading match is made only for INVALID_COUNTRY_CODE; any other
			// error is thrown again with the same code and message.
			if (e.a == NumberParseException.a_2.INVALID_COUNTRY_CODE && matcher.lookingAt()) {
				countryCode = phoneUtil.a(nationalNumber.substring(matcher.end()), regionMetadata,
						normalizedNationalNumberBuilder, phoneNumber);
				// The retry still fails when it finds no country code.
				if (countryCode == 0) {
					throw new NumberParseException(NumberParseException.a_2.INVALID_COUNTRY_CODE,
							"Could not interpret numbers after plus-sign.");
				}
			}
			else {
				throw new NumberParseException(e.a, e.getMessage());
			}
		}
		if (countryCode != 0) {
			String phoneNumberRegion = phoneUtil.a(countryCode);
			if (!phoneNumberRegion.equals("")) {
				regionMetadata = phoneUtil.a(countryCode, phoneNumberRegion);
			}
		}
		else {
			// If no extracted country calling code, use the region supplied instead. The national
			// number is just the normalized version of the number we were given to parse.
			normalizedNationalNumberBuilder.append(f.a(nationalNumber));
			phoneNumber.a(regionMetadata.l);
		}
		// Under two digits is rejected before stripping the national prefix and again after it.
		if (normalizedNationalNumberBuilder.length() < 2) {
			throw new NumberParseException(NumberParseException.a_2.TOO_SHORT_NSN,
					"The string supplied is too short to be a phone number.");
		}
		if (regionMetadata != null) {
			StringBuilder carrierCode = new StringBuilder();
			StringBuilder potentialNationalNumber = new StringBuilder(normalizedNationalNumberBuilder);
			phoneUtil.a(potentialNationalNumber, regionMetadata, carrierCode);
			// We require that the NSN remaining after stripping the national prefix and carrier code be
			// long enough to be a possible length for the region. Otherwise, we don't do the stripping,
			// since the original number could be a valid short number.
			int validationResult = f.a(potentialNationalNumber, regionMetadata);
			if (validationResult != f.c_2.d
					&& validationResult != f.c_2.b
					&& validationResult != f.c_2.e) {
				normalizedNationalNumberBuilder = potentialNationalNumber;
			}
		}
		int lengthOfNationalNumber = normalizedNationalNumberBuilder.length();
		if (lengthOfNationalNumber < 2) {
			throw new NumberParseException(NumberParseException.a_2.TOO_SHORT_NSN,
					"The string supplied is too short to be a phone number.");
		}
		// The 17-digit limit also keeps Long.parseLong below the 19-digit range of a long.
		if (lengthOfNationalNumber > 17) {
			throw new NumberParseException(NumberParseException.a_2.TOO_LONG,
					"The string supplied is too long to be a phone number.");
		}
		f.a(normalizedNationalNumberBuilder, phoneNumber);

		long nationalNumberLong = Long.parseLong(normalizedNationalNumberBuilder.toString());
		phoneNumber.b = true;
		phoneNumber.c = nationalNumberLong;
		return phoneNumber;
	}

	private static String format(h.a_2 number,
	                             int numberFormat,
	                             f phoneUtil) {

		if (number.c == 0 && number.j) {
			String phoneContext = number.k;
			if (phoneContext.length() > 0) {
				return phoneContext;
			}
		}

		StringBuilder formattedNumber = new StringBuilder(20);
		num(number, numberFormat, formattedNumber, phoneUtil);
		return formattedNumber.toString();
	}

	private static void num(h.a_2 number,
	                        int numberFormat,
	                        StringBuilder formattedNumber,
	                        f phoneUtil) {
		// Clear the StringBuilder first.
		formattedNumber.setLength(0);
		int countryCallingCode = number.a;
		String nationalSignificantNumber = getNationalSignificantNumber(number);
		// For this format the number is written without grouping and nothing below runs.
		if (numberFormat == f.a_2.a) {
			formattedNumber.append(nationalSignificantNumber);
			f.a(countryCallingCode,
					f.a_2.a,
					formattedNumber);
			return;
		}
		// A calling code that is not a key of phoneUtil.i is written out unformatted.
		if (!phoneUtil.i.containsKey(countryCallingCode)) {
			formattedNumber.append(nationalSignificantNumber);
			return;
		}
		String regionCode = phoneUtil.a(countryCallingCode);
		// Metadata cannot be null because the country calling code is valid.
		g.b_2 metadata = phoneUtil.a(countryCallingCode, regionCode);

		// Format the number according to the specified pattern and write it out.
		g.a_2 formattingPattern =
				phoneUtil.a(metadata.s.size() == 0 ||
								numberFormat == f.a_2.c ?
								metadata.r : metadata.s,
						nationalSignificantNumber);
		if (formattingPattern != null) {
			String pattern = formattingPattern.b;

			Matcher patternMatcher =
					phoneUtil.j.a(formattingPattern.a).matcher(nationalSignificantNumber);
			String nationalPrefixFormattingRule = formattingPattern.d;
			if (numberFormat == f.a_2.c &&
					nationalPrefixFormattingRule != null &&
					nationalPrefixFormattingRule.length() > 0) {
				// Put the national prefix formatting rule into the first group of the pattern.
				pattern =
						patternMatcher.replaceAll(f.h_3.matcher(pattern).
								replaceFirst(nationalPrefixFormattingRule));
			}
			else {
				pattern =
						patternMatcher.replaceAll(pattern);
			}
			int r = f.a_2.d;
			if (numberFormat == r) {
				Matcher m = f.b.matcher(pattern);
				if (m.lookingAt()) {
					pattern = m.replaceFirst("");
				}
				pattern = m.reset(pattern).replaceAll("-");
			}
			nationalSignificantNumber = pattern;
		}

		formattedNumber.append(nationalSignificantNumber);

		// Extensions use ";ext=" for format f.a_2.d, otherwise the metadata's prefix if it has
		// one, else " ext. ".
		if (number.d && number.e.length() > 0) {
			int pattern = f.a_2.d;
			if (numberFormat == pattern) {
				formattedNumber.append(";ext=").append(number.e);
			}
			else {
				// Write the extension.
				if (metadata.n) {
					formattedNumber.append(metadata.o).append(number.e);
				}
				else {
					formattedNumber.append(" ext. ").append(number.e);
				}
			}
		}
		f.a(countryCallingCode, numberFormat, formattedNumber);
	}

	private static String getNationalSignificantNumber(h.a_2 number) {

		StringBuilder nationalNumber = new StringBuilder();
		// A long drops leading zeros, so they are prepended again: with g set and i = 2, c = 123
		// gives "00123".
		if (number.g && number.i > 0) {
			char[] zeros = new char[number.i];
			Arrays.fill(zeros, '0');
			nationalNumber.append(new String(zeros));
		}
		nationalNumber.append(number.c);
		return nationalNumber.toString();
	}
}
