/*
 * Runnable posted on the BeaconService handler that waits for the service's beacon list to fill
 * and then sends the alarm matching the service's state. It polls once a second for up to five
 * retries and sends as soon as the list is non-empty or the retries run out, even with no beacons.
 * A personal alarm is reported directly; an assistance alarm is filled with the session's
 * department and name, sent as an asynchronous request, and followed by a reset of the service.
 */
package se.dravavia.tesapp.background.services;

import timber.log.Timber;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.managers.beacon.Beacon;
import se.dravavia.tesapp.tesrest.model.generaldata.AssistanceAlarmWithBeaconDto;
import se.dravavia.tesapp.tesrest.model.generaldata.beacon.AssitanceType;
import se.dravavia.tesapp.tesrest.model.generaldata.beacon.PersonalAlarmWithBeaconDto;

/**
 * Waits a few seconds for beacons to be found before sending the alarm of the current state.
 */
public final class BeaconStateWatcher implements Runnable {
    /**
     * Captures the service's state at construction so that a later change of state cancels this
     * watcher.
     */
    public BeaconStateWatcher(BeaconService paramBeaconService) {
        this.service = paramBeaconService;
        this.remainingRetries = 5;
        this.initialState = this.service.state;
    }

    @Override
    public final void run() {
        // Proceeds only while the state is unchanged and is one of the two alarm states; otherwise
        // it returns without reposting, which ends the polling.
        if (this.initialState == this.service.state && (this.service.state == BeaconService.BeaconState.PERSONAL_ALARM || this.service.state == BeaconService.BeaconState.ASSISTANCE_ALARM)) {
            // With no beacons ever found, the first run plus five delayed reruns span about five
            // seconds before the alarm goes out with an empty list.
            if (this.service.beacons.size() == 0 && this.remainingRetries > 0) {
                this.service.handler.postDelayed(this, 1000L);
                // The same instance is reposted, so the counter and the captured state carry
                // across retries.
                this.remainingRetries -= 1;
            } else {
                if (this.service.callback != null) {
                    this.service.callback.onReady();
                }
                PersonalAlarmWithBeaconDto alarm = new PersonalAlarmWithBeaconDto();
                synchronized (this.service.beacons) {
                    Timber.i("Send emergency alarm, beacons="+this.service.beacons);
                    for (Beacon beacon : this.service.beacons) {
                        // Each entry carries the serial id and average distance, in the service's
                        // nearest-first order.
                        alarm.beacons.add(new PersonalAlarmWithBeaconDto.Beacon(beacon.getSerialId(), beacon.averageDistance()));
                    }
                }

                if (this.service.state == BeaconService.BeaconState.PERSONAL_ALARM) {
                    this.service.alarmService.reportBeaconEmergencyAlarm(alarm);
                } else if (this.service.state == BeaconService.BeaconState.ASSISTANCE_ALARM) {
                    AssistanceAlarmWithBeaconDto assistanceAlarm = new AssistanceAlarmWithBeaconDto(alarm);
                    // The enum ordinal is what gets sent, so reordering the AssitanceType
                    // constants changes the number.
                    assistanceAlarm.assistanceType = AssitanceType.DEPARTMENT_ASSISTANCE.ordinal();
                    RemoteActionSender sender = this.service.alarmService;
                    assistanceAlarm.alarmCode = sender.session.getDepartmentName();
                    sender.reportAssistanceAlarm(assistanceAlarm, sender.session.getName())
                            .subscribe(response -> se.dravavia.tesapp.background.services.BeaconService.handleResponse(response), error -> this.service.handleError(error));

                    // Only this branch resets; after a personal alarm the state stays
                    // PERSONAL_ALARM, so battery requests keep being ignored until something else
                    // resets it.
                    this.service.reset();
                }
            }
        }
    }

    private final BeaconService service;
    private int remainingRetries;
    private int initialState;
}
