package se.dravavia.tesapp.managers.lock;

import android.bluetooth.BluetoothDevice;

/**
 * A found lock and the protocol type LockManager uses to choose its handlers.
 */
public final class LockDevice {
  public enum LockType {
    BT, ACE, GEARLOCK
  }

  public LockType type;
  public String address;
  public BluetoothDevice device;
  public String name;
  public int deviceInfo = -1;
  long lastSeen;
  public boolean autoConnect;
  int averageRssi;

  /**
   * Device of a given lock type.
   */
  public LockDevice(BluetoothDevice device, LockType type, String address, int deviceInfo, boolean autoConnect) {
    this.device = device;

    this.type = type;
    this.address = address;

    // device must not be null, since its name is read here.
    this.name = device.getName();
    this.deviceInfo = deviceInfo;

    this.autoConnect = autoConnect;
  }

  /**
   * Device with unknown manufacturer, will be translated to correct LockDevice.LockType.
   */
  public LockDevice(BluetoothDevice device, int manufacturerId, String address) {
    this.device = device;

    this.address = address;

    // Ids below 5 give BT, 5 to 10 give ACE, above 10 give GEARLOCK. name stays null and
    // deviceInfo stays -1.
    if (manufacturerId < 5) {
      this.type = LockType.BT;
    } else if (manufacturerId <= 10) {
      this.type = LockType.ACE;
    } else {
      this.type = LockType.GEARLOCK;
    }
  }
}
