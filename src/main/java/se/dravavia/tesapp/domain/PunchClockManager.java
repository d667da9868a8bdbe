/*
 * Starts a work shift automatically when the AutoPunchClock Tes feature is on and no shift is
 * ongoing. The shift is first created through the data manager, and then the same shift is passed
 * to the action sender. Whether the feature is on depends on what FeatureManager has loaded at
 * call time.
 */
package se.dravavia.tesapp.domain;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.WorkShift;

public final class PunchClockManager {

    private final RemoteActionSender actionDispatcher;
    private FeatureManager features;
    public DataManager dataManager;

    public PunchClockManager(DataManager dataManager, FeatureManager features, RemoteActionSender actionDispatcher) {
        this.dataManager = dataManager;
        this.features = features;
        this.actionDispatcher = actionDispatcher;
    }

    /**
     * Starts a new work shift if auto punch clock is enabled,
     * and if the user doesn't already have an ongoing shift.
     */
    public void autoPunchClock() {
        boolean autoPunchClock = features.isTesFeatureEnabled(TesFeature.AutoPunchClock);
        // The ongoing-shift check keeps repeated calls from opening a second shift.
        if (autoPunchClock && !hasOngoingWorkShift()) {
            startNewWorkShift();
        }
    }

    private WorkShift startNewWorkShift() {
        // The local shift is created first, because the sender needs the created instance.
        WorkShift workShift = dataManager.startNewWorkShift();
        actionDispatcher.startWork(workShift);
        return workShift;
    }

    private boolean hasOngoingWorkShift() {
        return dataManager.getOngoingWorkshift() != null;
    }
}
