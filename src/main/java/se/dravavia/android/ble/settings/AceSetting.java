package se.dravavia.android.ble.settings;

/**
 * One lock setting: a 16-bit address and its 16-bit value.
 */
public final class AceSetting {
    public final int address;
    public final int value;

    public AceSetting(int address, int value) {
        this.address = address;
        this.value = value;
    }
}
