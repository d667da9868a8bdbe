package se.dravavia.android.network.outgoing.payload.requests;

/**
 * Sources of the device data that goes into a login.
 */
public final class LoginRequest {

  private LoginRequest() {
  }

  /**
   * Identity of the phone and its SIM card.
   */
  public interface PhoneInfo {

    String getDeviceId();

    String getSimSerialNumber();

    String getSimOperatorName();

    String getManufacturer();

    String getModel();
  }

  /**
   * Server addresses and phone identity as set up on the device.
   */
  public interface DeviceSettings {

    String getPrimaryAddress();

    String getSecondaryAddress();

    String getPhoneName();

    String getPhoneNumber();
  }
}
