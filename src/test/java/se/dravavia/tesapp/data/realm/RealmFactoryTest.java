package se.dravavia.tesapp.data.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.actionpersistence.ActionDataImpl;
import se.dravavia.tesapp.data.models.SessionUser;
import se.dravavia.tesapp.testing.LocalSession;

@RunWith(RobolectricTestRunner.class)
public class RealmFactoryTest {

  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void eachUserKeepsTheirOwnSessionStoreAcrossLoginsUntilTheWipe() {
    DataManager data = LocalSession.department("D1", new String[0]); // anna, P1
    assertThrows(RuntimeException.class, () -> data.setSessionRealm("bo", "P2"));
    data.closeSessionRealm();
    data.setSessionRealm("bo", "P2");
    assertNull(data.getDepartment("D1"));
    data.closeSessionRealm();
    data.setSessionRealm("anna", "P1");
    assertNotNull(data.getDepartment("D1"));
    assertEquals(4, data.getAlarmSounds().size());

    ActionDataImpl unsent = new ActionDataImpl();
    unsent.setPersonnel("P1");
    TESApp.getComponent().getRealmFactory().actionDataTransaction(realm -> realm.copyToRealm(unsent));
    assertTrue(data.hasStoredMessages("P1"));

    data.closeSessionRealm(); // the SMS wipe
    TESApp.getComponent().getRealmFactory().deleteAllRealms();
    data.setSessionRealm("anna", "P1");
    assertNull(data.getDepartment("D1"));
    assertEquals(1, data.getSessionUsers().size());
    assertFalse(data.hasStoredMessages("P1"));
  }

  @Test
  public void aRestartOpensTheStoresWithTheKeptKeyAndALostKeyLeavesThemEmpty() {
    LocalSession.department("D1", new String[0]);
    assertEquals(1, sessionUsers(new RealmFactory(context)));

    context.getSharedPreferences("REALM_FACTORY", 0).edit().clear().commit();
    assertEquals(0, sessionUsers(new RealmFactory(context)));
  }

  private static long sessionUsers(RealmFactory factory) {
    try (Realm realm = factory.getAppRealm()) {
      return realm.where(SessionUser.class).count();
    }
  }
}
