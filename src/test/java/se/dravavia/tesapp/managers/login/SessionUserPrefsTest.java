package se.dravavia.tesapp.managers.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.RealmModule;
import se.dravavia.tesapp.data.models.RealmRole;
import se.dravavia.tesapp.tesrest.model.actiondata.login.DM80Settings;
import se.dravavia.tesapp.tesrest.model.actiondata.login.DepartmentReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.ModuleType;

@RunWith(RobolectricTestRunner.class)
public class SessionUserPrefsTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final SessionUserPrefs session = TESApp.getComponent().getLoginState();

  @Test
  public void aSavedSessionIsReadBackAfterARestartChecksThePasswordByMd5AndClears() {
    session.saveCredentials("anna", "anna123");
    session.saveLoginData(login(new DM80Settings(), ModuleType.Alarm));
    session.storeDepartment(department("D1", "ActionReg"));

    SessionUserPrefs restarted = new SessionUserPrefs(context);
    assertTrue(TESApp.getComponent().getLoginService().isLoggedIn());
    assertEquals("anna", restarted.getUsername());
    assertEquals("P1", restarted.getPersonnelId());
    assertEquals("Anna Berg", restarted.getName());
    assertEquals("D1", restarted.getDepartmentGuid());
    assertEquals(7, restarted.getTimeToStoreFinishedVisits());
    assertTrue(restarted.checkCredentials("anna123", false));
    assertFalse(restarted.checkCredentials("anna1234", false));
    Map<String, ?> stored = context.getSharedPreferences("SESSION_USER_PREF", 0).getAll();
    assertTrue(stored.containsValue("3bc20dc01341f7a7f7e10977d40934bc"));
    assertFalse(stored.containsValue("anna123"));

    restarted.clear();
    SessionUserPrefs cleared = new SessionUserPrefs(context);
    assertFalse(cleared.hasSession());
    assertFalse(TESApp.getComponent().getLoginService().isLoggedIn());
    assertEquals("", cleared.getUsername());
    assertFalse(cleared.checkCredentials("anna123", false));
    assertEquals(90000, cleared.getTimeToStoreFinishedVisits());
  }

  @Test
  public void aNewLoginWipesThePreviousSessionAndAnExternalUserIsCheckedByName() {
    session.saveCredentials("anna", "anna123");
    session.saveLoginData(login(new DM80Settings(), ModuleType.Alarm));
    session.storeDepartment(department("D1", "Alarm"));

    session.saveCredentials("bo", "");
    assertEquals("", session.getPersonnelId());
    assertEquals("", session.getDepartmentGuid());
    assertFalse(session.hasModule(Module.Alarm));
    assertTrue(session.checkCredentials("bo", true));
    assertFalse(session.checkCredentials("anna", true));
  }

  @Test
  public void theChosenDepartmentGrantsRolesAndModulesWhileTheLoginGrantsFeaturesOfAllItsDepartments() {
    session.saveCredentials("anna", "anna123");
    session.saveLoginData(login(new DM80Settings(), ModuleType.ActionReg, ModuleType.NightRest, ModuleType.Planning));
    session.storeDepartment(department("D1", "ActionReg"));

    assertTrue(session.hasRole(Role.Performer));
    assertFalse(session.hasRole(Role.LockInstall));
    assertTrue(session.hasModule(Module.ActionReg));
    assertFalse(session.hasModule(Module.Planning));
    assertTrue(session.isOnlyModule(Module.ActionReg));
    assertTrue(session.hasAllModule(Module.Planning));
    assertFalse(session.hasAllModule(Module.Alarm));

    session.storeDepartment(department("D2", "ActionReg", "Planning"));
    assertFalse(session.isOnlyModule(Module.ActionReg));
  }

  @Test
  public void zeroOrMissingReminderValuesFromTheServerKeepTheDefaults() {
    LoginReceivedData withoutDm80 = login(null, ModuleType.Alarm);
    withoutDm80.monitorReminderTimeout = 99;
    session.saveLoginData(withoutDm80);
    assertEquals(30, session.getMonitorReminderTimeout());
    assertTrue(session.getEnabledDm80Features().isEmpty());

    DM80Settings dm80 = new DM80Settings();
    dm80.features = List.of("AlarmPeek");
    LoginReceivedData withDm80 = login(dm80, ModuleType.Alarm);
    withDm80.presenceReminderDuration = 0;
    withDm80.keepAliveInterval = 0;
    withDm80.plannedVisitReminderDelayMinutes = 10;
    session.saveLoginData(withDm80);
    assertEquals(15, session.getPresenceReminderDuration());
    assertEquals(20, session.getKeepAliveInterval());
    assertEquals(10, session.getPlannedVisitReminderDelayMinutes());
    assertTrue(session.getEnabledDm80Features().contains("AlarmPeek"));
  }

  /** What the server answers to anna's login: one department D1 with these modules. */
  private static LoginReceivedData login(DM80Settings dm80, ModuleType... modules) {
    LoginReceivedData login = new LoginReceivedData();
    login.personnelID = "P1";
    login.personnelName = "Anna Berg";
    login.timeToStoreFinishedVisits = 7;
    login.dm80 = dm80;
    DepartmentReceivedData department = new DepartmentReceivedData();
    department.guid = "D1";
    department.modules = new ArrayList<>(List.of(modules));
    login.departments = List.of(department);
    return login;
  }

  private static Department department(String id, String... modules) {
    Department department = new Department();
    department.setId(id);
    department.setName("Department " + id);
    department.setRoles(new RealmList<>());
    RealmRole performer = new RealmRole();
    performer.setRole("Performer");
    department.getRoles().add(performer);
    department.setModules(new RealmList<>());
    for (String module : modules) {
      RealmModule realmModule = new RealmModule();
      realmModule.setModule(module);
      department.getModules().add(realmModule);
    }
    return department;
  }
}
