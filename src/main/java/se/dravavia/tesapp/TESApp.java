/*
 * Starts the app process in a fixed order. It sets up UUID persistence and installs the crash
 * handler. It starts Crashlytics with build keys and plants the Crashlytics log tree. It
 * initializes Realm logging. It checks the version name, builds the REST component with a user
 * agent, and creates the Dagger application component and the analytics tracker. It then records
 * crash context and starts the main service. Next it tries to restore a saved session: this works
 * only when the login service reports a login, the department GUID is not empty and the data
 * manager accepts that department. If all three hold, the session is restored and a reconnect is
 * started; otherwise the stored login state is cleared. Finally it refreshes the crash session
 * info and tells the network manager whether the user is logged in. The components and tracker are
 * kept in static fields, which the static getters return.
 */
package se.dravavia.tesapp;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.log.RealmLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import se.dravavia.tesapp.background.services.KeepAliveService;
import se.dravavia.tesapp.background.services.TESAppService;
import se.dravavia.tesapp.component.AppInjector;
import se.dravavia.tesapp.component.AppModule;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.component.DaggerAppComponent;
import se.dravavia.tesapp.tesrest.RestComponent;
import se.dravavia.tesapp.tesrest.tes.connection.Dm80UuidPersister;

/**
 * The application class.
 *
 */

public class TESApp extends android.support.multidex.MultiDexApplication {

  private static ApplicationComponent component;
  private static RestComponent restComponent;
  private static AnalyticsTracker analytics;

  /**
   * Returns the same object as getComponent, typed as AppInjector.
   */
  public static AppInjector getComponentApi() {
    return component;
  }

  public static ApplicationComponent getComponent() {
    return component;
  }

  public static RestComponent getRestComponent() {
    return restComponent;
  }

  public static AnalyticsTracker getAnalytics() {
    return analytics;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    Dm80UuidPersister.init(getFilesDir().getAbsolutePath());
    // Installed this early so that crashes in the rest of onCreate are handled too; the handler
    // stores the previous default handler.
    Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

    // Initialise crash reporting, logging and storage
    Crashlytics crash = new Crashlytics();
    Fabric.with(this, crash);

    CrashlyticsCore crashlytics = Crashlytics.getInstance().core;

    crashlytics.setString("Version name", BuildConfig.VERSION_NAME);
    crashlytics.setInt("Version code", BuildConfig.VERSION_CODE);
    crashlytics.setString("Build type", BuildConfig.BUILD_TYPE);
    crashlytics.setBool("Debug", BuildConfig.DEBUG);
    crashlytics.setString("Flavor", BuildConfig.FLAVOR);
    crashlytics.setString("git hash", BuildConfig.GIT_HASH);

    timber.log.Timber.plant(new CrashReporter.CrashlyticsTree());

    // Initialize our database
    Realm.init(this.getApplicationContext());
    // The existing loggers are cleared first so that the default logger and the forwarder are the
    // only ones registered.
    RealmLog.clear();
    RealmLog.registerDefaultLogger();
    RealmLog.add(new RealmLogForwarder());

    ConnectivityManager connectivityManager =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

    // The version name must start with three dot-separated numbers: "1.0.0" and "1.0.0-beta" both
    // give "1.0.0", while "1.0" throws.
    Matcher matcher = Pattern
        .compile("((^(?:\\d+\\.){2}\\d+))")
        .matcher(BuildConfig.VERSION_NAME);
    if (!matcher.find()) {
      throw new RuntimeException(
          "%s is an incorrect app version!".replace("%s", BuildConfig.VERSION_NAME)
      );
    }

    String userAgent = "DM80App/" + matcher.group(1);

    restComponent = RestComponent.Initializer
        .init(connectivityManager, userAgent, getApplicationContext());

    // Create the main Dagger component
    DaggerAppComponent.Builder builder = new DaggerAppComponent.Builder((byte) 0);
    // checkNotNull throws a NullPointerException at once if restComponent is null.
    builder.restComponent = dagger.internal.Preconditions.checkNotNull(restComponent);
    builder.application = dagger.internal.Preconditions.checkNotNull(new AppModule(this));
    if (builder.application == null) {
      throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
    }
    if (builder.restComponent == null) {
      throw new IllegalStateException(RestComponent.class.getCanonicalName() + " must be set");
    }
    ApplicationComponent newComponent = new DaggerAppComponent(builder, (byte) 0);
    component = newComponent;
    // This must come before the CrashReporter.setSessionInfo calls, which use getAnalytics.
    analytics = component.getAppContainer();

    ApplicationComponent appComponent = getComponent();
    // These keys are set before the session is restored, so crashes during the restore still carry
    // user and settings context.
    CrashReporter.setUserId(appComponent.getLoginState().getUsername());
    CrashReporter.setSettingsInfo(appComponent.getApplicationSettings());
    CrashReporter.setSessionInfo(appComponent.getLoginState());

    Intent intent = new Intent(this, TESAppService.class);
    // From Android O on, the service is started as a foreground service.
    if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      startForegroundService(intent);
    }else{
      startService(intent);
    }
    // A relogin stays required unless a saved login exists, its department GUID is not empty and
    // setDepartment succeeds.
    boolean reloginRequired = true;
    if (appComponent.getLoginService().isLoggedIn()) {
      // There's a saved session, try to restore it.
      final String departmentGuid = appComponent.getLoginState().getDepartmentGuid();
      if (!departmentGuid.isEmpty()) {

        appComponent.getDataManager().setSessionRealm(appComponent.getLoginState().getUsername(), appComponent.getLoginState().getPersonnelId());
        if(appComponent.getDataManager().setDepartment(appComponent.getLoginState().getDepartmentGuid())) {
          reloginRequired = false;
        }else{
          // Closes the session realm opened just above when the saved department cannot be set.
          appComponent.getDataManager().closeSessionRealm();
          reloginRequired = true;
        }
      }
    }

    if(!reloginRequired) {
      appComponent.getDomainService().restoreSession(appComponent.getLoginState());
      appComponent.getLoginService().relogin();
      startService(KeepAliveService.createReconnectIntent(this));
    }else{
      // The saved login state is cleared whenever the session cannot be restored, so the user has
      // to log in again.
      appComponent.getLoginState().clear();
    }

    // Runs again so that the crash keys reflect the state after the restore or the clear.
    CrashReporter.setSessionInfo(appComponent.getLoginState());
    appComponent.getNetworkManager().setLoggedIn(component.getLoginService().isLoggedIn());
  }

  /**
   * Returns the same component as getComponent.
   */
  public static ApplicationComponent getStaticComponent() {
    return component;
  }
}
