/*
 * Builds a decoded view of device settings from a list of AceSetting entries, each matched by its
 * address field. The constructor reads every entry into locals, so a later entry with the same
 * address overrides an earlier one and unknown addresses are ignored; addresses that never appear
 * keep defaults of zero, false or null. It then derives lock direction, boost, warning flags and
 * transmit power from bit fields. toString prints a compact one-line summary.
 */
package se.dravavia.android.ble.settings;

import java.util.List;

/**
 * Class that is used to translate AceSettings to human readable information
 *
 */
public final class DeviceSettings {
    public enum TxPower { NORMAL, REDUCED, BOOSTED }
    public enum AudioLevel { OFF, LOW, HIGH }
    public enum LockType { NORMAL, SPRING, LATCH, LATCH_PLUS, SECURE }
    public enum ButtonMode { DISABLED, LOCK, UNLOCK, TOGGLE }

    public static final class LockDirection {
        public static final int CW = 1;
        public static final int CCW = 2;

        private static final int[] DIRECTIONS = { CW, CCW };

        public static int[] values() {
            // Returns a copy, so callers cannot change the shared array.
            return DIRECTIONS.clone();
        }
    }

    public int audioMax;
    public int audioMin;
    public int lockLevel;
    public int lockDirection;
    public AudioLevel audio;
    public LockType lockType;
    public ButtonMode button;
    public TxPower txPower;
    public boolean hasReed;
    public boolean boost;
    public boolean warnSound;
    public boolean warnLight;

    public DeviceSettings(List<AceSetting> settings) {
        int extraFlags = 0;
        int warnFlags = 0;
        // Default that is neither -16 nor 0, so TxPower comes out NORMAL when address 76 is
        // absent.
        byte txFlags = (byte) 0xF8;
        int audioMin = 0;
        int audioMax = 0;
        int lockLevel = 0;
        boolean hasReed = false;
        AudioLevel audio = null;
        ButtonMode buttonMode = null;
        LockType lockType = null;

        for (AceSetting s : settings) {
            switch (s.address) {
                case 76:
                    // Only the low 8 bits are kept: a value of 0x1F0 becomes (byte) 0xF0, which is
                    // -16.
                    txFlags = (byte) s.value;
                    break;
                case 10:
                    extraFlags = s.value;
                    break;
                case 20:
                    warnFlags = s.value;
                    break;
                case 2:
                    // The value indexes the enum by ordinal (0 OFF, 1 LOW, 2 HIGH); a value
                    // outside that range throws ArrayIndexOutOfBoundsException, as do the LockType
                    // and ButtonMode lookups.
                    audio = AudioLevel.values()[s.value];
                    break;
                case 4:
                    audioMin = s.value;
                    break;
                case 6:
                    audioMax = s.value;
                    break;
                case 14:
                    hasReed = s.value != 0;
                    break;
                case 12:
                    lockLevel = s.value;
                    break;
                case 8:
                    lockType = LockType.values()[s.value];
                    break;
                case 16:
                    buttonMode = ButtonMode.values()[s.value];
                    break;
                default:
                    break;
            }
        }

        int i = 0;
        this.audio = audio;
        this.audioMax = audioMax;
        this.audioMin = audioMin;
        this.lockLevel = lockLevel;
        this.hasReed = hasReed;
        this.lockType = lockType;
        this.button = buttonMode;

        // Bit 0 picks the direction and bit 1 the boost flag: extraFlags 3 gives CCW with boost, 2
        // gives CW with boost.
        if ((extraFlags & 0x01) == 1) {
            i = LockDirection.CCW;
        } else {
            i = LockDirection.CW;
        }
        this.lockDirection = i;
        this.boost = (extraFlags & 0x02) == 2;

        // Bit 15 is the sound warning and bit 14 the light warning; warnFlags 0xC000 sets both.
        this.warnSound = (warnFlags & 0x8000) == 32768;
        this.warnLight = (warnFlags & 0x4000) == 16384;

        // Byte -16 (0xF0) means REDUCED, 0 means BOOSTED, and any other byte means NORMAL.
        if (txFlags != -16) {
            if (txFlags != 0) {
                this.txPower = TxPower.NORMAL;
            } else {
                this.txPower = TxPower.BOOSTED;
            }
        } else {
            this.txPower = TxPower.REDUCED;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("Audio.").append(audio).append("(").append(audioMin).append("|").append(audioMax).append(") ");
        // Enums never set print as null; for example "Audio.LOW(0|5) Lock.NORMAL(CW|3) Button.LOCK
        // TX.NORMAL".
        builder.append("Lock.").append(lockType).append("(").append(lockDirection == LockDirection.CCW ? "CCW" : "CW").append("|").append(lockLevel);
        if (boost) builder.append("|boost");
        if (hasReed) builder.append("|reed");
        builder.append(") ");
        builder.append("Button.").append(button).append(" ");
        // At most one warning group is written, combining both flags when both are set.
        if (warnSound && warnLight) builder.append("Warn(sound|light) ");
        else if (warnSound) builder.append("Warn(sound) ");
        else if (warnLight) builder.append("Warn(light) ");
        builder.append("TX.").append(txPower);
        return builder.toString();
    }
}
