/*
 * Parses and formats version names such as H13_S13_NEC0.9.5, splitting on underscores. The H and S
 * numbers are taken as major and minor, and each later part is read as a type prefix followed by a
 * dotted three-part version. The version is packed into one int, one byte per part, and toString
 * unpacks it to rebuild the same text. Equality compares all four fields.
 */
package se.dravavia.tesapp.managers.bt.commonlock;

import java.io.Serializable;

import se.dravavia.tesapp.util.StringUtils;

/**
 * A simple data class for tracking lock version information.
 * Usually parsed from the string format. I.e. H13_S13_NEC0.9.5.
 */
public final class HardwareVersion implements Serializable{
    private int major,minor;
    public int type;
    /**
     * Packed as first<<16 | second<<8 | third; toString reads each part back with a mask of 0xff.
     */
    private int version; // A single integer: VV_mm_VV

    public static final int TYPE_NEC = 1;
    public static final int TYPE_BC4 = 2;

    /**
     * Parse a series of hardware versions from the H/S part of a string name.
     */
    private static HardwareVersion[] parseAll(String s) throws IllegalArgumentException {
        try {
            // "H13_S13_NEC0.9.5" splits into ["H13", "S13", "NEC0.9.5"], and substring(1) drops
            // the leading letter of the first two parts.
            String[] parts = StringUtils.split(s, '_');
            // One working instance is reused for every part and copied into the array at each
            // step. If a part contains no digit, the copy keeps the previous part's type and
            // version.
            HardwareVersion type = new HardwareVersion();
            type.major = Integer.parseInt(parts[0].substring(1));
            type.minor = Integer.parseInt(parts[1].substring(1));

            HardwareVersion[] r = new HardwareVersion[parts.length -2];
            for(int i = 2 ; i < parts.length ; ++ i) {
                // Parse both the type and version of this part.
                String part = parts[i];
                for (int j = 0; j < part.length(); j++) {
                	char ch = part.charAt(j);
                	// The first digit marks where the type prefix ends: "NEC0.9.5" splits into
                	// "NEC" and "0.9.5".
                	if(ch>='0' && ch<='9') {
                		String typePart = part.substring(0, j);
                		String versionPart = part.substring(j);

                        // "BC" maps to TYPE_BC4, and any prefix other than "NEC" or "BC" gives 0.
                        type.type = typePart.equals("NEC") ? TYPE_NEC : typePart.equals("BC") ? TYPE_BC4 : 0;
                        type.version  = parseVersion(versionPart);
                		break;
                	}
                }
                r[i-2] = new HardwareVersion(type);
            }

            return r;
        } catch(IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    /**
     * Parse a single hardwareVersion from the H/S part of a string name.
     */
    public static HardwareVersion parse(String s) throws IllegalArgumentException {
        return parseAll(s)[0];
    }

    private static int parseVersion(String versionString) throws IllegalArgumentException {
        try {
            String[] versionStringChunks = StringUtils.split(versionString, '.');
            // "0.9.5" gives 0<<16 | 9<<8 | 5 = 2309. A part above 255 would overlap the next byte.
            int vVersion = Integer.parseInt(versionStringChunks[0]) << 16;
            int mVersion = Integer.parseInt(versionStringChunks[1]) << 8;
            int pVersion = Integer.parseInt(versionStringChunks[2]);
            return vVersion | mVersion | pVersion;
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad version number: "+versionString);
        }
    }
    private HardwareVersion() {}
    private HardwareVersion(HardwareVersion copy) {
        major = copy.major;
        minor = copy.minor;
        type = copy.type;
        version = copy.version;
    }

    public String toString() {
    	final char comma = '.';
        return new StringBuffer().
            append('H').append(major).
            append('_').append(('S')).append(minor).append('_').
            append(type == TYPE_NEC ? "NEC" : type == TYPE_BC4 ? "BC" : "UNKNOWN").
            append((version >>> 16) & 0xff).
            append(comma).
            append((version >>> 8)  & 0xff).
            append(comma).
            append((version >>> 0)  & 0xff).toString();
    }

    /**
     * Any non-HardwareVersion argument gives false through the caught ClassCastException.
     */
    public boolean equals(Object object) {
        try {
            HardwareVersion other = (HardwareVersion) object;
            return other.minor == minor
                && other.major == major
                && other.type == type
                && other.version == version;
        }
        catch(ClassCastException e) { }
        return false;
    }
}
