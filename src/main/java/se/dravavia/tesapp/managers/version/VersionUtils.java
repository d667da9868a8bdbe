package se.dravavia.tesapp.managers.version;

import android.text.TextUtils;

import timber.log.Timber;

public final class VersionUtils {

    /**
     * Strip string from revision, e.g. "1.20.11 rev 123" will return "1.20.11".
     *
     * @param version Full version string including revision
     * @return Version string without revision
     */
    private static String stripRevision(String version) {
        if (version != null) {
            int revIndex = version.indexOf("rev");
            // A match at index 0 is not treated as a revision suffix, so a string that starts with
            // "rev" comes back unchanged.
            if (revIndex > 0) {
                return version.substring(0, revIndex).trim();
            }
        }

        return version;
    }

    /**
     * Strip string after dash, e.g. "1.20.11-QA" will return "1.20.11".
     *
     * @param version Full version string including extra data
     * @return Version string without extra data
     */
    public static String getBaseVersion(String version) {
        if (version != null) {
            int dashIndex = version.indexOf("-");
            // A dash at index 0 is ignored and the revision check runs instead. Otherwise
            // everything from the first dash on is cut: "1.2-QA rev 5" gives "1.2".
            if (dashIndex > 0) {
                return version.substring(0, dashIndex);
            } else {
                return stripRevision(version);
            }
        }

        return version;
    }

    /**
     * Extract and parse revision, e.g. "rev 123" will return 123.
     *
     * @param version Full version string including revision
     * @return Parsed revision, 0 if there is none and -1 if it can't be parsed
     */
    private static int parseRevision(String version) {
        if (version != null) {
            int revIndex = version.indexOf("rev");
            if (revIndex > 0) {
                // Takes the tail from "rev" onward and splits it on whitespace. Only exactly two
                // tokens, as in "rev 123", are parsed. "rev123" or "rev 1 b" gives 0.
                String revisionString = version.substring(revIndex, version.length());
                String[] revisionParts = revisionString.split("\\s+");

                if (revisionParts.length == 2) {
                    try {
                        return Integer.parseInt(revisionParts[1]);
                    } catch (NumberFormatException e) {
                        Timber.w(e, "Failed getting revision");

                        return -1;
                    }
                }
            }
        }

        return 0;
    }

    private static boolean isNumericVersion(String version) {
        String versionPart = getBaseVersion(version);

        // Only digit groups joined by single dots pass. "1.20.11" matches, but "1.", "1..2" and
        // ".1" do not.
        return versionPart != null && !TextUtils.isEmpty(versionPart) && versionPart.matches("[0-9]+(\\.[0-9]+)*");
    }

    /**
     * <h3>Compares two version strings.</h3>
     * <p>
     * Use this instead of String.compareTo() for a non-lexicographical
     * comparison that works for version strings, e.g. "1.10" and "1.6".
     *
     * @param versionA a string of ordinal numbers separated by decimal points.
     * @param versionB a string of ordinal numbers separated by decimal points.
     * @return The result is a positive integer if versionA is
     * numerically less than versionB. The result is a negative
     * integer if versionA is numerically greater than
     * versionB. The result is zero if the strings are
     * numerically equal, and 2 if either string is not a numeric version.
     */
    public static int compareVersions(String versionA, String versionB) {
        int result = 0;

        // The other results pass through Integer.signum and stay in -1..1, so 2 cannot be confused
        // with a comparison.
        if (!isNumericVersion(versionA)) {
            result = 2;
        }

        if (!isNumericVersion(versionB)) {
            result = 2;
        }

        if (result != 2) {
            parseRevision(versionB);
            versionA = getBaseVersion(versionA);
            versionB = getBaseVersion(versionB);

            String[] version1 = versionA.split("\\.");
            String[] version2 = versionB.split("\\.");

            int i = 0;
            // set index to first non-equal ordinal or length of shortest version string
            while (i < version1.length && i < version2.length && version1[i].equals(version2[i])) {
                i++;
            }

            // compare first non-equal ordinal number
            if (i < version1.length && i < version2.length) {
                try {
                    // The operands are reversed, so a newer versionB gives a positive result.
                    // "1.6" against "1.10" stops at i=1, and 10 compared to 6 gives 1.
                    int diff = Integer.valueOf(version2[i]).compareTo(Integer.valueOf(version1[i]));
                    result = Integer.signum(diff);
                } catch (NumberFormatException e) {
                    Timber.w(e, "VersionLoader error");
                }
            } else {
                // One version is a prefix of the other, so the longer one counts as newer. "1.2"
                // against "1.2.1" gives signum(3 - 2) = 1, and equal lengths give 0.
                result = Integer.signum(version2.length - version1.length);
            }
        }

        return result;
    }
}
