/*
 * Describes one lock event for sending: which device, what happened (unlock, lock or battery
 * change), when it happened, who was involved, the result and the battery status. Simple XML
 * serializes it under a LockMessage root. @Default picks up the unannotated fields, while the four
 * boxed fields are marked not required, so they may be null. Groups of short constants give the
 * codes the caller passes in. Source-retention annotations mark which group each parameter
 * expects, but nothing checks them at runtime. Every field is final and set once in the
 * constructor.
 */
package se.dravavia.android.network.outgoing.payload.posts;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

import org.simpleframework.xml.Default;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

import se.dravavia.android.network.outgoing.payload.Post;

@Root(name = "LockMessage")
@Default
public class LockMessage extends Post {

  /**
   * Source retention only: the marker is dropped at compile time and never checks values; it tags
   * the event parameter, which takes the EVENT_ constants below.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface LockEvent {}

  public static final short EVENT_UNLOCK = 0;
  public static final short EVENT_LOCK = 1;
  public static final short EVENT_BATTCHANGE = 2;

  /**
   * Tags the result parameter, which takes RESULT_SUCCESS or RESULT_FAILURE.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface LockResult {}

  public static final short RESULT_SUCCESS = 0;
  public static final short RESULT_FAILURE = 1;

  /**
   * Groups the BATTERY_STATE_ constants that follow; it shares its name with the BatteryCode field
   * but is a separate type.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface BatteryCode {}

  public static final short BATTERY_STATE_GOOD = 0;
  public static final short BATTERY_STATE_LOW = 1;
  public static final short BATTERY_STATE_CRITICAL = 2;
  public static final short BATTERY_STATE_DEAD = 3;


  /**
   * Groups the APP_LOCKING_STATUS_ codes that follow; those codes are the values passed as
   * resultCode.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface LockResultCode {}

  public static final short APP_LOCKING_STATUS_OK = 0;
  public static final short APP_LOCKING_STATUS_ENGAGE_FAILED = 1;
  public static final short APP_LOCKING_STATUS_DISENGAGE_FAILED = 2;
  public static final short APP_LOCKING_STATUS_EXECUTE_FAILED = 3;
  public static final short APP_LOCKING_STATUS_LOST_PRESSURE = 4;
  public static final short APP_LOCKING_STATUS_BAD_REQUEST = 5;
  public static final short APP_LOCKING_STATUS_BATTERY_DEAD = 6;
  public static final short APP_LOCKING_STATUS_MISSING_COG = 7;
  public static final short APP_LOCKING_STATUS_SECURE_LOCK_FAILED = 8;
  public static final short APP_LOCKING_STATUS_CALIBRATION_FAILED = 9;
  public static final short APP_LOCKING_STATUS_INFO_LOCK_OPEN = 10;
  public static final short APP_LOCKING_STATUS_DOOR_OPEN = 11;
  public static final short APP_LOCKING_STATUS_INVALID_PARAMETERS = 12;


  /**
   * The field names become the element names, so renaming a field changes the XML that is sent.
   */
  private final String DeviceAddress;
  private final short Event;
  private final Date LockTime;
  private final String PersonnelID;
  private final short Result;
  private final int BatteryStatus;

  /**
   * These are boxed so they can be null, and with required = false they may be left out of the
   * XML.
   */
  @Element(required = false) private final Short ResultCode;
  @Element(required = false) private final Short BatteryCode;
  @Element(required = false) private final Integer CurrentDraw;
  @Element(required = false) private final Integer Temperature;

  /**
   * Every argument is stored as given; nothing checks that event, result or the codes fall within
   * the constants above.
   */
  public LockMessage(
      String personnelId,
      Date lockTime,
      String deviceAddress,
      @LockEvent short event,
      @LockResult short result,
      int batteryStatus,
      Short resultCode,
      Short batteryCode,
      Integer currentDraw,
      Integer temperature
  ) {
    PersonnelID = personnelId;
    LockTime = lockTime;
    DeviceAddress = deviceAddress;
    Event = event;
    Result = result;
    BatteryStatus = batteryStatus;
    ResultCode = resultCode;
    BatteryCode = batteryCode;
    CurrentDraw = currentDraw;
    Temperature = temperature;
  }

  @Override
  public String toString() {
    return "LockMessage{" +
        "PersonnelID='" + PersonnelID + '\'' +
        ", LockTime=" + LockTime +
        ", DeviceAddress='" + DeviceAddress + '\'' +
        ", Event=" + Event +
        ", Result=" + Result +
        ", BatteryStatus=" + BatteryStatus +
        ", ResultCode=" + ResultCode +
        ", BatteryCode=" + BatteryCode +
        ", CurrentDraw=" + CurrentDraw +
        ", Temperature=" + Temperature +
        '}';
  }
}
