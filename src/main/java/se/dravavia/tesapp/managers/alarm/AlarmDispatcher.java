/*
 * Takes the alarm list the server reports and syncs it into local state. Any locally unhandled
 * alarm missing from the list is marked revoked, and its sound and revoke timer are stopped. The
 * rest are upserted into the session Realm, and alarms without a timer get one plus a sound or
 * vibration chosen by priority. Then AlarmActivity is launched. Revoke timers live in the shared
 * RevokeTimerManager map, keyed by alarm id, so cancelRevokeTimer can later rebuild and cancel the
 * same PendingIntent. A phone-state listener keeps inCall current, so a non-emergency activity
 * start is held back during a call.
 */
package se.dravavia.tesapp.managers.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.List;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.actions.DtoMapper;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.background.receivers.ForwardAlarmRevokeReceiver;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.AlarmSound;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.SessionUser;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.ActivityTracker;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmDto;
import se.dravavia.tesapp.tesrest.model.generaldata.LockDto;
import se.dravavia.tesapp.tesrest.model.generaldata.PersonDto;
import se.dravavia.tesapp.util.VibratorHelper;

/**
 * Responsible for handling alarms retrieved from the server, persisting them to the local
 * database, starting the AlarmActivity and scheduling alarm revoking.
 */

public final class AlarmDispatcher implements AlarmHandler {

    private final DataManager dataManager;
    private final AlarmPlayer alarmSoundManager;
    private final RevokeTimerManager revokeTimers;
    private final DataSaver sessionProvider;
    private final Context context;
    private final SessionUserPrefs loginSessions;
    private final ActivityTracker activityLauncher;
    private final AccessControl moduleAccess;

    /**
     * Set by CallStateListener and read at the end of handleAlarms. It is false until the first
     * call-state callback arrives.
     */
    boolean inCall;

    public AlarmDispatcher(DataManager dataManager, DataSaver sessionProvider,
                           RevokeTimerManager revokeTimers, AlarmPlayer alarmSoundManager,
                           Context context, AccessControl moduleAccess,
                           ActivityTracker activityLauncher, SessionUserPrefs loginSessions) {
        this.dataManager = dataManager;
        this.sessionProvider = sessionProvider;
        this.revokeTimers = revokeTimers;
        this.alarmSoundManager = alarmSoundManager;
        this.context = context;
        this.moduleAccess = moduleAccess;
        this.activityLauncher = activityLauncher;
        this.loginSessions = loginSessions;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Registering here makes call tracking live for the whole lifetime of this instance.
        telephonyManager.listen(new CallStateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void scheduleRevoke(Alarm alarm) {
        Intent intent = new Intent(context, ForwardAlarmRevokeReceiver.class);
        intent.putExtra("AlarmNumber", alarm.getID());
        // This request code comes from the same counter as handleAlarms' timers, but it is not put
        // into pendingRevokes.
        PendingIntent broadcast = PendingIntent.getBroadcast(context, revokeTimers.nextRequestCode(), intent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and later, set() may be deferred or batched, so setExact is used to fire
            // at the timeout. For a timeout of 30 s the trigger is elapsedRealtime() + 30000 ms;
            // the long multiply keeps large timeouts from wrapping.
            revokeTimers.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + alarm.getRevokeTimeout() * 1000L, broadcast);
            return;
        }
        revokeTimers.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + alarm.getRevokeTimeout() * 1000L, broadcast);
    }

    /**
     * Starts the AlarmActivity, with the given alarms if there are any.
     *
     * @param newAlarmIds List of alarm ids. May be null.
     */
    private void startAlarmActivity(List<String> newAlarmIds, boolean isEmergency) {
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.putExtra("emergency", isEmergency);

        // A null list leaves out the alarm_ids extra entirely, so the activity gets only the
        // emergency flag.
        if (newAlarmIds != null) {
            intent.putExtra("alarm_ids", (String[]) newAlarmIds.toArray
                    (new String[newAlarmIds.size()]));
        }

        // The drawer is disabled exactly when the Alarm module has no restriction.
        if (!moduleAccess.hasModuleRestriction(Module.Alarm)) {
            intent.putExtra("disable_drawer", true);
        }

        activityLauncher.startActivity(intent);
    }

    @Override
    public void handleAlarms(List<? extends AlarmDto> alarms, String devicePhoneNumber) {

        List<String> alarmIDsReceived = (List<String>) Observable.fromIterable(alarms)
                .map(AlarmDispatcher::getAlarmId)
                .toList()
                .blockingGet();

        // Handle alarms that have been revoked elsewhere
        RealmQuery<Alarm> alarmsFromDB = dataManager.getAlarms(AlarmStatus.Unhandled).where();
        // Each call adds an AND condition, so the query keeps unhandled alarms whose ID matches
        // none received. For example, DB {A, B, C} and received {A, C} leaves B, which is then
        // revoked. An empty server list revokes every unhandled alarm.
        for (String alarmReceived : alarmIDsReceived) {
            alarmsFromDB.notEqualTo("ID", alarmReceived);
        }
        List<Alarm> alarmListDB = alarmsFromDB.findAll();

        for (Alarm alarm : alarmListDB) {
            dataManager.saveAlarmStatus(alarm, AlarmStatus.Revoked);
            alarmSoundManager.stopSound(alarm.getID());
            revokeTimers.cancelRevokeTimer(context, alarm.getID());
        }

        // Stop sound and revoke timer for alarms whose step has changed
        for (AlarmDto alarm : alarms) {
            // A step of 0 skips the check. Otherwise a stored alarm whose step differs has its
            // sound and timer cleared, so the loop further down treats it as new and restarts
            // both.
            if (alarm.currentStep != 0) {
                String oldAlarmId = alarm.alarmId;
                Alarm oldAlarmFromDB = dataManager.getAlarm(oldAlarmId);
                if (oldAlarmFromDB != null) {
                    if (oldAlarmFromDB.getCurrentStep() != alarm.currentStep) {
                        alarmSoundManager.stopSound(oldAlarmFromDB.getID());
                        revokeTimers.cancelRevokeTimer(context, oldAlarmFromDB.getID());
                    }
                }
            }
        }

        Realm sessionRealm = sessionProvider.realmFactory.getSessionRealm();
        // All persons, locks and alarms go in one transaction, so other readers see the whole
        // batch at once or none of it.
        sessionRealm.beginTransaction();
        for (AlarmDto alarmDto : alarms) {
            Person person = null;
            if ((alarmDto.personInfo != null) && (alarmDto.personInfo.id != null)) {
                PersonDto personDto = alarmDto.personInfo;
                // copyToRealmOrUpdate upserts by primary key, so a person already stored is
                // updated rather than duplicated.
                person = sessionRealm.copyToRealmOrUpdate(DtoMapper.toPerson(personDto));
                //Add locks to the person if incoming ones exists
                if (personDto.locks != null) {
                    for (LockDto lockDto : personDto.locks) {
                        // Each lock is saved with a fresh list holding only this alarm's person.
                        RealmList<Person> lockPersons = new RealmList<>();
                        lockPersons.add(person);
                        sessionRealm.copyToRealmOrUpdate(DtoMapper.toLockInfo(lockDto, null, null, lockPersons, null));
                    }
                }
            }
            // The receive time is stamped here. This happens before the priority and timeout
            // defaults below, so the stored Alarm keeps whatever the DTO held.
            sessionRealm.copyToRealmOrUpdate(new Alarm(alarmDto, person, devicePhoneNumber, System.currentTimeMillis()));
        }
        sessionRealm.commitTransaction();
        sessionRealm.close();

        // With an empty list, only the revoking above happens: no timers, sounds or activity.
        if (alarms.size() > 0) {
            // Make sure there's a revoke timer and audio alarm set for all alarms
            for (AlarmDto alarm : alarms) {
                boolean soundAlarm = false;
                if (alarm.priority == null) {
                    // These defaults change the DTO itself. Every alarm passes through here, so
                    // isEmergency later always sees a non-null priority.
                    alarm.priority = 4;
                }
                if (alarm.revokeTimeout == null) {
                    alarm.revokeTimeout = 60;
                }
                String alarmId = alarm.alarmId;
                int timeout = alarm.revokeTimeout;
                // Only alarms without a pending revoke timer get a new timer and a sound
                if (!revokeTimers.pendingRevokes.containsKey(alarmId)) {
                    timber.log.Timber.d("%d , Activate revoke timer for %s, revoke time out is %d sec",
                            System.currentTimeMillis(), alarmId, timeout);
                    // The code is stored under the alarm id before scheduling. This lets
                    // cancelRevokeTimer rebuild an identical PendingIntent (same receiver and
                    // request code) and cancel it.
                    int requestCode = revokeTimers.nextRequestCode();
                    revokeTimers.pendingRevokes.put(alarmId, requestCode);

                    PendingIntent intent = RevokeTimerManager.createRevokeIntent(context, requestCode, alarmId);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The timeout is in seconds. The default of 60 gives a trigger 60000 ms
                        // from now.
                        revokeTimers.alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + timeout * 1000, intent);
                    } else {
                        revokeTimers.alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                                SystemClock.elapsedRealtime() + timeout * 1000, intent);
                    }
                    // Sound is requested only together with a new timer, so alarms already being
                    // timed stay silent on repeated updates.
                    soundAlarm = true;
                }
                if (soundAlarm) {
                    AlarmPlayer player = alarmSoundManager;
                    int priority = alarm.priority;
                    boolean voiceAlarm = alarm.voiceAlarm;
                    timber.log.Timber.d("Alarm sound for priority %s requested", priority);
                    // Priority 0 bypasses the mute setting and the per-priority sound table. It
                    // plays a fixed resource for 120000 ms at maximum volume, vibrates, and
                    // continue skips the normal path.
                    if (priority == 0) {
                        timber.log.Timber.wtf("Emergency alarm received!!");
                        player.playSound(AlarmPlayer.RESOURCE_PREFIX + "2131689472", 120000,
                                player.maxVolume, true, alarmId, 1);
                        VibratorHelper.vibrateDefaultAlarm(player.context);
                        continue;
                    }
                    if (!player.soundDisabled) {
                        Realm appRealm = player.realmFactory.getAppRealm();
                        // The mute flag comes from the SessionUser row matching the current user
                        // identifier in the app Realm, not the session Realm.
                        boolean alarmVolumeMuted = ((SessionUser) appRealm.where(SessionUser.class)
                                .equalTo("identifier", player.settings.getUserIdentifier()).findFirst()).isAlarmVolumeMuted();
                        appRealm.close();
                        timber.log.Timber.d("Alarm muted %s", alarmVolumeMuted);
                        Realm soundRealm = player.realmFactory.getSessionRealm();
                        // Each priority number maps to at most one configured AlarmSound, and
                        // findFirst takes the first match.
                        AlarmSound sound = (AlarmSound) soundRealm.where(AlarmSound.class)
                                .equalTo("priority", Integer.valueOf(priority)).findFirst();
                        if (sound != null) {
                            // A higher priority alarm (lower number) replaces the one playing
                            if (!alarmVolumeMuted && sound.isSound() && AlarmPlayer.canPlay(sound)
                                    && (player.mediaPlayer == null || priority < player.alarmPriority)) {
                                // Sounds are picked by number: with priority 3 playing, a new
                                // priority 2 alarm replaces it while another 3 does not. Recording
                                // the new priority keeps later comparisons correct.
                                player.alarmPriority = priority;
                                int volume = sound.getVolume();
                                if (volume > 0) {
                                    // The settings durations are in seconds. A voice alarm with a
                                    // 20 s setting plays for 20000 ms.
                                    int duration = voiceAlarm ? player.settings.getVoiceAlarmDuration()
                                            : player.settings.getAlarmDuration();
                                    player.playSound(sound.getUri(), duration * 1000, volume, false, alarmId, 1);
                                }
                            }
                            // This runs separately from the play branch, so vibration is the
                            // fallback when sound is muted, has volume 0, or cannot play. It also
                            // runs when the sound is flagged for vibration, even if it also
                            // played.
                            if (alarmVolumeMuted || sound.getVolume() == 0 || sound.isVibration()
                                    || !AlarmPlayer.canPlay(sound)) {
                                VibratorHelper.vibrateDefaultAlarm(player.context);
                            }
                        }
                        soundRealm.close();
                    }
                }
            }

            //Handle notifications and start of alarm activity
            List<String> emergencyAlarmIds = (List<String>) Observable.fromIterable(alarms)
                    .filter((Predicate<AlarmDto>) (alarm) -> isEmergency(alarm))
                    .map((alarm) -> extractAlarmId(alarm))
                    .toList()
                    .blockingGet();

            // Emergencies open the activity with their ids whatever the call state. Other alarms
            // open it without ids, and only when a department is set and no call is ringing or
            // active.
            if (emergencyAlarmIds.size() > 0) {
                startAlarmActivity(emergencyAlarmIds, true);
            } else {
                if (!loginSessions.getDepartmentGuid().isEmpty()) {
                    if (!inCall) {
                        startAlarmActivity(null, false);
                    }
                }
            }
        }
    }

    private static boolean isEmergency(AlarmDto alarm) throws Exception {
        // Unboxes the Integer priority, which handleAlarms has already defaulted to 4 when it was
        // null.
        return alarm.priority == 0;
    }

    private static String getAlarmId(AlarmDto alarm) throws Exception {
        return alarm.alarmId;
    }

    private static String extractAlarmId(AlarmDto alarm) throws Exception {
        return alarm.alarmId;
    }

    /**
     * Both ringing and off-hook count as being in a call, and only idle clears it. The callbacks
     * update the outer inCall field directly.
     */
    final class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (TelephonyManager.CALL_STATE_RINGING == state) {
                inCall = true;
            }

            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                inCall = true;
            }

            if (TelephonyManager.CALL_STATE_IDLE == state) {
                inCall = false;
            }
        }

    }


}
