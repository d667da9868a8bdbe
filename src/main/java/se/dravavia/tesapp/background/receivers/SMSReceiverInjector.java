/*
 * Lets code in the same package assign each of SMSReceiver's four injected fields directly, which
 * works because those fields are protected; each static method sets exactly one field and keeps no
 * state.
 */
package se.dravavia.tesapp.background.receivers;

import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class SMSReceiverInjector {
  public static void injectRealmFactory(SMSReceiver receiver, RealmFactory realmFactory) {
    receiver.realmFactory = realmFactory;
  }
  public static void injectLoginSession(SMSReceiver receiver, SessionUserPrefs loginSession) {
    receiver.loginSession = loginSession;
  }
  public static void injectApplicationSettings(SMSReceiver receiver, ApplicationSettings applicationSettings) {
    receiver.applicationSettings = applicationSettings;
  }
  public static void injectDataManager(SMSReceiver receiver, DataManager dataManager) {
    receiver.dataManager = dataManager;
  }
}
