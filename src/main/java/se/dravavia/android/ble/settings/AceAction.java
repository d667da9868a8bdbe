package se.dravavia.android.ble.settings;

/**
 * The action byte of the lock-mode packet (byte 1 of {@code 00 m f}, see
 * PacketEncoder.buildLockMode).
 */
public final class AceAction {
    /** Any byte other than 1 and 2 makes the lock change to the opposite state. */
    public static final int TOGGLE = 0;
    public static final int UNLOCK = 1;
    public static final int LOCK = 2;

    private AceAction() {
    }
}
