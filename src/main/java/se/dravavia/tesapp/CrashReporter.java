/*
 * Sends diagnostic data to Crashlytics. CrashlyticsTree forwards every Timber log line, and any
 * throwable, as Crashlytics breadcrumbs. The static setters attach the user id, device settings
 * and session details as custom keys. setSessionInfo also sets the analytics user id, so it must
 * run after TESApp has assigned the analytics tracker.
 */
package se.dravavia.tesapp;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import se.dravavia.tesapp.data.ApplicationSettings;
import timber.log.Timber;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

/**
 * Class used to send crash reports and similar to the crash reporting service.
 *
 */
public final class CrashReporter {
  /**
   * Logging tree that forwards log messages to Crashlytics.
   */
  public static final class CrashlyticsTree extends Timber.Tree {
    /**
     * Forwards every message whatever its priority; the tag is dropped.
     */
    @Override
    public final void log(int priority, String tag, String message, Throwable t) {
      Crashlytics.getInstance().core.log(message);

      if (t != null) {
        Crashlytics.getInstance().core.logException(t);
      }
    }
  }

  public static void setUserId(String userId) {
    Crashlytics.getInstance().core.setUserIdentifier(userId);
  }

  public static void setSettingsInfo(ApplicationSettings settings) {
    CrashlyticsCore crashlytics = Crashlytics.getInstance().core;

    crashlytics.setString("Address", settings.getFullPrimaryAddress());
    crashlytics.setString("Secondary Address", settings.getFullSecondaryAddress());
    crashlytics.setString("Phone Name", settings.getPhoneName());
    crashlytics.setString("Phone Number", settings.getPhoneNumber());
  }

  public static void setSessionInfo(SessionUserPrefs sessionUserPrefs) {
    CrashlyticsCore crashlytics = Crashlytics.getInstance().core;

    crashlytics.setUserName(sessionUserPrefs.getName());
    crashlytics.setString("Department", sessionUserPrefs.getDepartmentName());
    crashlytics.setString("Department GUID", sessionUserPrefs.getDepartmentGuid());
    crashlytics.setString("Personnel Id", sessionUserPrefs.getPersonnelId());
    // Roles and modules are stored as their toString text, the same text the two debug lines log.
    crashlytics.setString("Roles", sessionUserPrefs.getRoles().toString());
    crashlytics.setString("Modules", sessionUserPrefs.getModules().toString());
    Timber.d("Session has roles: %s", sessionUserPrefs.getRoles());
    Timber.d("Session has modules: %s", sessionUserPrefs.getModules());
    // Uses the static tracker from TESApp; if analytics has not been set yet, this call throws.
    TESApp.getAnalytics().tracker.set("&uid", sessionUserPrefs.getPersonnelId());
  }

  public static void logException(Throwable throwable) {
    Crashlytics.logException(throwable);
  }
}
