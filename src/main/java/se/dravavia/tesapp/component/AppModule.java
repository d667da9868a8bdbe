/*
 * Holds the application-wide objects and the factory methods that the provider classes call. The
 * constructor keeps the TESApp and creates one VisitAlarmScheduler from it, and AppProvider and
 * LoginControllerProvider read these package-private fields directly. The static methods either
 * look up system services from a Context or build helper objects. provideCallService caches its
 * result in a static field that every caller shares.
 */
package se.dravavia.tesapp.component;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import se.dravavia.android.ble.LockConnection;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.ConnectionStatusPresenter;
import se.dravavia.tesapp.actions.PhoneInfoProvider;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.login.VisitAlarmScheduler;
import se.dravavia.tesapp.util.MainHandler;

public class AppModule {
  final TESApp app;
  final VisitAlarmScheduler loginController;

  public AppModule(TESApp app) {
    this.app = app;
    this.loginController = new VisitAlarmScheduler(app);
  }

  /**
   * getSystemService can return null, and the calling provider then turns that null into a
   * NullPointerException.
   */
  static AlarmManager provideAlarmManager(Context application) {
    return (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
  }

  static PowerManager providePowerManager(Context application) {
    return (PowerManager) application.getSystemService(Context.POWER_SERVICE);
  }

  static TelephonyManager provideTelephonyManager(Context application) {
    return (TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE);
  }

  static PhoneInfoProvider provideTelephonyService(TelephonyManager telephonyManager,
      Context context) {
    return new PhoneInfoProvider(context, telephonyManager);
  }

  /**
   * getDefaultAdapter returns null on a device without Bluetooth, and BluetoothAdapterProvider
   * passes that value on without a null check.
   */
  static BluetoothAdapter provideBluetoothAdapter() {
    return BluetoothAdapter.getDefaultAdapter();
  }

  static LockConnection provideAndroidHelper(Context application) {
    return new LockConnection(application);
  }

  static NotificationManager provideNotificationManager(Context context) {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }


  // Created once on first request and shared from then on.
  private static ConnectionStatusPresenter callService;

  /**
   * The first call's arguments decide the shared presenter, and later calls ignore their own
   * arguments. For example, a second call with a different AlarmPlayer still returns the presenter
   * built around the first one.
   */
  static ConnectionStatusPresenter provideCallService(AccessControl accessControl, AlarmPlayer alarmPlayer, MainHandler mainHandler)
  {
    if (callService == null)
    {
      callService = new ConnectionStatusPresenter(accessControl, alarmPlayer, mainHandler);
    }
    return callService;
  }
}
