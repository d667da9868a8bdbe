package se.dravavia.tesapp.background.receivers;

import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class SMSReceiverInjector {
  public static void injectRealmFactory(SMSReceiver appClass, RealmFactory obj) {
    appClass.realmFactory = obj;
  }
  public static void injectLoginSession(SMSReceiver appClass, SessionUserPrefs obj) {
    appClass.loginSession = obj;
  }
  public static void injectApplicationSettings(SMSReceiver appClass, ApplicationSettings obj) {
    appClass.applicationSettings = obj;
  }
  public static void injectDataManager(SMSReceiver appClass, DataManager obj) {
    appClass.dataManager = obj;
  }
}
