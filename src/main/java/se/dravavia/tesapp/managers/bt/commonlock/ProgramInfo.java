/*
 * Holds version and type fields reported for a lock program. The copy constructor copies every
 * value field but not changed or next. toVersionString builds a name in the underscore format that
 * HardwareVersion parses, and toString lists the raw fields one per line.
 */
package se.dravavia.tesapp.managers.bt.commonlock;

public final class ProgramInfo {
    public int programVersion;
    public int programSubversion;
    public int programBuild;
    public int bc4Major;
    public int bc4Minor;
    public int programTypeCodeH;
    public int programTypeCodeL;
    public int hardwareTypeH;
    public int hardwareTypeL;

    public boolean changed;
    public ProgramInfo next;


    public ProgramInfo(ProgramInfo copy) {
        this.programVersion = copy.programVersion;
        this.programSubversion = copy.programSubversion;
        this.programBuild = copy.programBuild;
        this.bc4Major = copy.bc4Major;
        this.bc4Minor = copy.bc4Minor;
        this.programTypeCodeH = copy.programTypeCodeH;
        this.programTypeCodeL = copy.programTypeCodeL;
        this.hardwareTypeH = copy.hardwareTypeH;
        this.hardwareTypeL = copy.hardwareTypeL;
    }
    public ProgramInfo() {

    }

    /**
     * The H and S numbers are fixed at 1793, and the BC part always ends in ".0". Version 0.9.5
     * with bc4 2.1 gives "H1793_S1793_NEC0.9.5_BC2.1.0". HardwareVersion.parse reads that string
     * and returns the NEC entry, since it takes the first parsed part.
     */
    public String toVersionString() {
        StringBuffer b = new StringBuffer();
        try {
            b.append("H");
            b.append("1793");
            b.append("_");
            b.append("S");
            b.append("1793");
            b.append("_");
            b.append("NEC");
            // Each field is written in decimal with no range check. A value above 255 would not
            // survive HardwareVersion's one-byte packing.
            b.append(String.valueOf(programVersion));
            b.append(".");
            b.append(String.valueOf(programSubversion));
            b.append(".");
            b.append(String.valueOf(programBuild));
            b.append("_");
            b.append("BC");
            b.append(String.valueOf(bc4Major));
            b.append(".");
            b.append(String.valueOf(bc4Minor));
            b.append(".");
            b.append("0"); 
        }
        catch(Exception e) {
            
        }

        return b.toString();
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("programversion: "+programVersion+"\r\n");
        b.append("programsubversion: "+programSubversion+"\r\n");
        b.append("programbuild: "+programBuild+"\r\n");
        b.append("bc4major: "+bc4Major+"\r\n");
        b.append("bc4minor: "+bc4Minor+"\r\n");
        b.append("programtypecode_h: "+programTypeCodeH+"\r\n");
        b.append("programtypecode_l: "+programTypeCodeL+"\r\n");
        b.append("hardware_type_h: "+hardwareTypeH+"\r\n");
        b.append("hardware_type_l: "+hardwareTypeL+"\r\n");
        return b.toString();

    }


}
