package se.dravavia.tesapp.testing;

import io.realm.RealmList;

import java.util.Arrays;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.RealmModule;
import se.dravavia.tesapp.data.models.RealmRole;

/**
 * The state a login and a department choice leave behind, reached through the app's own calls
 * but without the server: the user's session store is opened (as LoginManager.storeDepartments
 * does), the department the login names is stored, and the user picks it
 * (LoginManager.setDepartment, as the department dialog does).
 */
public final class LocalSession {

  private LocalSession() {
  }

  /** Department id with the given modules (e.g. "ActionReg") and persons; returns the app's DataManager. */
  public static DataManager department(String id, String[] modules, Person... persons) {
    DataManager data = TESApp.getComponent().getDataManager();
    if (!data.isUsable()) {
      data.setSessionRealm("anna", "P1");
    }
    Department department = new Department();
    department.setId(id);
    department.setName("Department " + id);
    department.setModules(new RealmList<>());
    for (String module : modules) {
      RealmModule realmModule = new RealmModule();
      realmModule.setModule(module);
      department.getModules().add(realmModule);
    }
    RealmRole role = new RealmRole();
    role.setRole("Performer");
    department.setRoles(new RealmList<>());
    department.getRoles().add(role);
    department.setPersons(new RealmList<>());
    department.getPersons().addAll(Arrays.asList(persons));
    department.setInactives(new RealmList<>());
    data.saveDepartment(department);
    TESApp.getComponent().getLoginService().setDepartment(data.getDepartment(id));
    TestApp.idle();
    return data;
  }
}
