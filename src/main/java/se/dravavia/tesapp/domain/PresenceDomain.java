/*
 * Manages the user's presence records. It starts, stops and pauses them, writing each change
 * locally through the data manager before reporting it to the server. Presences are looked up by
 * state number: 0 for a started presence, 3 for a paused one. hasFreePresenceSlot counts these
 * together with alarms holding a presence to decide whether another may begin.
 */
package se.dravavia.tesapp.domain;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import se.dravavia.tesapp.AlarmScheduler;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.actionhandler.actions.PausePresenceAction;
import se.dravavia.tesapp.tesrest.model.actiondata.presence.PausePresenceSentData;

public final class PresenceDomain {
    public final DataManager dataManager;
    private final RemoteActionSender actionDispatcher;
    private final SessionUserPrefs loginSession;
    private final AlarmScheduler alarmScheduler;

    public PresenceDomain(
            DataManager dataManager,
            RemoteActionSender actionDispatcher,
            SessionUserPrefs loginSession,
            AlarmScheduler alarmScheduler) {
        this.dataManager = dataManager;
        this.actionDispatcher = actionDispatcher;
        this.loginSession = loginSession;
        this.alarmScheduler = alarmScheduler;
    }

    public Person findPersonByRfid(String rfid) {
        return dataManager.getPersonByRfidInDepartment(rfid);
    }

    public String startPresence(final String presence, String tagId, String callerId, String alarm,
                                VerificationMethod verificationMethod) {

        // The guid is a random UUID made here. It is saved with the entity, sent to the server and
        // returned to the caller.
        Presence presenceEntity = new Presence();
        Date date = Calendar.getInstance().getTime();
        presenceEntity.setGuid(UUID.randomUUID().toString());
        presenceEntity.setStartTime(date);
        presenceEntity.setPresence(presence);
        presenceEntity.setTagId(tagId);
        presenceEntity.setPersonId(callerId);
        presenceEntity.setAlarmCode(alarm);
        // The verification method is stored as its constant name, so RFID becomes the text "RFID".
        // State 0 makes the new presence the one getCurrentPresence finds.
        presenceEntity.setStartVerification(verificationMethod.name());
        presenceEntity.setPresenceState(0);

        dataManager.savePresence(presenceEntity);

        actionDispatcher.startPresence(
                presenceEntity.getPersonId(),
                presenceEntity.getPresenceStartTime(),
                presenceEntity.getStartVerification(),
                presenceEntity.getAlarmCode(),
                presenceEntity.getGuid(),
                presenceEntity.getPresence());

        return presenceEntity.getGuid();
    }

    public void stopPresence(final Presence presence, final String reason, String verification) {
        Date date = Calendar.getInstance().getTime();
        // The stop state is written first because the dispatch below reads the stop time, stop
        // verification and reason back from the same entity.
        dataManager.setPresenceStopState(presence, date, verification, reason);

        actionDispatcher.stopPresence(
                presence.getPersonId(),
                presence.getPresenceStartTime(),
                presence.getStartVerification(),
                presence.getAlarmCode(),
                presence.getGuid(),
                presence.getPresenceStopTime(),
                presence.getStopVerfication(),
                presence.getReason(),
                presence.getPresence());
    }

    public Presence getCurrentPresence() {
        return dataManager.getPresence(0);
    }

    public Presence getPausedPresence() {
        return dataManager.getPresence(3);
    }

    public void changePresenceState(final Presence presence, int presenceEndedTempPaused) {
        dataManager.updatePresenceState(presence, presenceEndedTempPaused);
        RemoteActionSender actionDispatcher = this.actionDispatcher;
        PausePresenceAction action = new PausePresenceAction();
        // isPause is read after updatePresenceState, so the action carries the entity's state as
        // of that update. It is queued with the department GUID of the sender's session, not this
        // class's login session.
        action.setPausePresenceSentData(new PausePresenceSentData(presence.getGuid(), presence.isPause()));
        actionDispatcher.serverHandler.addAction(action, actionDispatcher.session.getDepartmentGuid());
    }


    public boolean hasFreePresenceSlot() {
        // Each lookup adds at most one, plus the alarm count, and a slot is free while the total
        // stays below 2. A current presence, no paused one and 0 alarms gives 1, which is free.
        // Adding one alarm gives 2, which is not free.
        long pausedPresences = getPausedPresence() == null ? 0 : 1;
        long startedPresences = getCurrentPresence() == null ? 0 : 1;
        long alarmedPresences = dataManager.alarmWithPresenceCount();
        return (int) (pausedPresences + startedPresences + alarmedPresences) < 2;
    }
}
