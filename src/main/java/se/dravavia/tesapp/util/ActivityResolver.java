/*
 * Picks the home screen class from a user's module access and roles. It tests three groups in a
 * fixed order, so the first match wins: the main screen, then the LSS screen, then the alarm
 * screen. It returns null when none match.
 */
package se.dravavia.tesapp.util;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.activities.LssActivity;
import se.dravavia.tesapp.activities.MainActivity;
import se.dravavia.tesapp.domain.AccessControl;

public final class ActivityResolver {

	public static Class resolveHomeActivity(AccessControl accessControl) {
		// The main screen applies when ActionReg pairs with Performer or RegisterRfid, Planning
		// pairs with Performer, or Lock without LSS pairs with Performer or LockInstall. A user
		// with Lock and LSS and only Performer falls through to the LSS check.
		if ((accessControl.hasModuleAccess(Module.ActionReg) &&
				accessControl.hasRole(Role.Performer))
				|| (accessControl.hasModuleAccess(Module.ActionReg) &&
				accessControl.hasRole(Role.RegisterRfid))
				|| (accessControl.hasModuleAccess(Module.Planning) &&
				accessControl.hasRole(Role.Performer))
				|| (accessControl.hasModuleAccess(Module.Lock) &&
				!accessControl.hasModuleAccess(Module.LSS) &&
				accessControl.hasRole(Role.Performer))
				|| (accessControl.hasModuleAccess(Module.Lock) &&
				!accessControl.hasModuleAccess(Module.LSS) &&
				accessControl.hasRole(Role.LockInstall))) {
			return MainActivity.class;
		}
		else if ((accessControl.hasModuleAccess(Module.LSS) &&
				accessControl.hasRole(Role.LSSPerformer))
				|| (accessControl.hasModuleAccess(Module.LSS) &&
				accessControl.hasRole(Role.RegisterRfid))) {
			return LssActivity.class;
		}
		else if (accessControl.hasModuleAccess(Module.Alarm)) {
			return AlarmActivity.class;
		}
		return null;
	}
}
