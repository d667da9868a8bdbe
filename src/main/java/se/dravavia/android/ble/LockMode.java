package se.dravavia.android.ble;

import se.dravavia.android.ble.settings.AceAction;

/**
 * The two opening modes that PacketEncoder.buildLockMode encodes as action bytes 1 and 2. They
 * are the UNLOCK and LOCK actions; every other action (TOGGLE) is sent as 0.
 */
final class LockMode {
    static final int PEDESTRIAN = AceAction.UNLOCK;
    static final int VECHILE = AceAction.LOCK;

    private LockMode() {
    }
}
