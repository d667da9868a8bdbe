/*
 * Answers permission questions for the signed-in user. Module and role checks go to the stored
 * login session, and department checks look the department up through the data manager. Session
 * checks reflect whatever the session holds at call time, while department checks return false
 * when no department is found. The alias methods at the end forward to the primary checks and add
 * no logic.
 */
package se.dravavia.tesapp.domain;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;

public final class AccessControl {

    private DataManager dataManager;
    public SessionUserPrefs loginSession;

    public AccessControl(DataManager DataManager, SessionUserPrefs loginSession) {
        this.dataManager = DataManager;
        this.loginSession = loginSession;
    }

    public boolean hasModuleAccess(Module module) {
        return loginSession.hasModule(module);
    }

    public boolean hasModuleFeature(Module module) {
        return loginSession.hasAllModule(module);
    }

    public boolean hasRole(Role role) {
        return loginSession.hasRole(role);
    }

    /**
     * Uses the session's own department, not the person's. The role counts only if that
     * department's person list contains this person, as judged by Person equality. It is false
     * when the department is missing or does not list the person.
     */
    public boolean hasRoleForPerson(Role role, Person person) {
        Department department = dataManager.getDepartment(loginSession.getDepartmentGuid());
        if (department != null && department.getPersons().contains(person)) {
            return department.hasRole(role);
        }
        return false;
    }

    public boolean hasModuleRestriction(Module module) {
        return loginSession.isOnlyModule(module);
    }

    /**
     * Checks the named department rather than the session, so it can answer for any department
     * stored locally.
     */
    public boolean hasModuleForDepartment(Module module, String departmentGuid) {
        Department department = dataManager.getDepartment(departmentGuid);
        return department != null && department.hasModule(module);
    }

    // The same checks under the names other callers use.
    public boolean hasModule(Module module) { return hasModuleAccess(module); }

    public boolean isModuleEnabled(Module module) { return hasModuleAccess(module); }

    public boolean hasOnlyModule(Module module) { return hasModuleRestriction(module); }

    public boolean hasRole(Role role, Person person) { return hasRoleForPerson(role, person); }
}
