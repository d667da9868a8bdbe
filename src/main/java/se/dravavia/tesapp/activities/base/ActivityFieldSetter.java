/*
 * Lets code outside the activity assign the connection status presenter and feature manager fields
 * of a BeaconAlarmActivity directly, with one static setter per field.
 */
package se.dravavia.tesapp.activities.base;

import se.dravavia.tesapp.actions.ConnectionStatusPresenter;
import se.dravavia.tesapp.domain.FeatureManager;

public final class ActivityFieldSetter {
	public static void setConnectionStatus(BeaconAlarmActivity activity, ConnectionStatusPresenter connectionStatus) {
		activity.connectionStatus = connectionStatus;
	}

	public static void setUserSession(BeaconAlarmActivity activity, FeatureManager userSession) {
		activity.userSession = userSession;
	}
}
