/*
 * Turns a host plus optional path into host:port/path/ using the given port, and tests whether a
 * string has that bare host form. Both methods rely on one regular expression.
 */
package se.dravavia.tesapp.tesrest.tes;

import timber.log.Timber;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {

    private static Pattern sUrlPattern = Pattern.compile("^((?:\\d+(?:\\.\\d+){3})|(?:[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9-]+)*))(?:\\:\\d+)?(\\/[^:]*)*$");

    public static String createCompleteAddress(String domain, String port) {
        Matcher matcher = sUrlPattern.matcher(domain);
        // The boolean result is ignored; a non-match shows up when group(1) throws
        // IllegalStateException.
        matcher.matches();
        String fullAdress;
        try {
            StringBuilder fullAddressBuilder = new StringBuilder(matcher.group(1));
            // Any port in the input is replaced; for example server1:80/api with port 8443 gives
            // server1:8443/api/.
            fullAddressBuilder.append(":").append(port).append((matcher.group(2) != null) ? matcher.group(2) : "");
            if(fullAddressBuilder.charAt(fullAddressBuilder.length() - 1) != '/') {
                fullAddressBuilder.append("/");
            }
            fullAdress = fullAddressBuilder.toString();
        } catch (IllegalStateException e) {
            // No match: return the input unchanged.
            Timber.i(e);
            return domain;
        }
        return fullAdress;
    }

    public static boolean isUrl(String maybeUrl) {
        return sUrlPattern.matcher(maybeUrl).matches();
    }




}
