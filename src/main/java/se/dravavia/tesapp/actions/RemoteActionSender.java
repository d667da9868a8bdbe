/*
 * Builds server actions for work shifts, RFID tags, locks, alarms, presence, alarm-sound settings,
 * beacon reports, chat read receipts and visit undo. Each action is filled with the signed-in
 * user's identity from the session and the phone number from the settings, then handed to the
 * ServerHandler queue. Some senders subscribe to the returned stream themselves and react by
 * logging, notifying a listener or writing to DataManager. Others return the stream for the caller
 * to subscribe to. Loading alarm-sound settings runs the other way, mapping server values onto
 * local alarm sounds through the media store.
 */
package se.dravavia.tesapp.actions;

import timber.log.Timber;
import android.net.Uri;
import android.provider.MediaStore;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.AlarmSound;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.data.models.WorkShift;
import se.dravavia.tesapp.managers.AlarmSoundUriResolver;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.tesrest.ServerHandler;
import se.dravavia.tesapp.tesrest.actionhandler.actions.AcceptAlarmAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.RegisterLockAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.RegisterRfidAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.ReportForwardAlarmAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.SendSeenChatMessageAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.StartPresenceAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.StartWorkAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.StopPresenceAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.UndoAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.alarmsound.LoadRemoteAlarmSoundSettings;
import se.dravavia.tesapp.tesrest.actionhandler.actions.alarmsound.SaveAlarmSignalAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.alarmsound.SaveAlarmSoundAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.alarmsound.SaveAlarmSoundActionV2;
import se.dravavia.tesapp.tesrest.actionhandler.actions.beacon.ReportAssistanceAlarmAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.beacon.ReportBatteryStatusAction;
import se.dravavia.tesapp.tesrest.actionhandler.actions.beacon.ReportEmergencyAlarmAction;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmStatusSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.RegisterLockSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.presence.StartPresenceSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.presence.StopPresenceSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.registerrfid.RegisterRfidSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.StartVisitSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.work.StartWorkSentData;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmAcceptDto;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmForwardDto;
import se.dravavia.tesapp.tesrest.model.generaldata.AssistanceAlarmWithBeaconDto;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.AlarmSoundDto;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.AlarmSoundDtoV2;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.AlarmSoundSettingsDto;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.PriorityType;
import se.dravavia.tesapp.tesrest.model.generaldata.beacon.BatteryStatusDto;
import se.dravavia.tesapp.tesrest.model.generaldata.beacon.PersonalAlarmWithBeaconDto;
import se.dravavia.tesapp.util.ActionErrorLogger;
import se.dravavia.tesapp.util.DateHelper;

/**
 * Helper class for sending remote messages to the server.
 */

public final class RemoteActionSender {
    public final SessionUserPrefs session;
    public final ServerHandler serverHandler;
    public final ApplicationSettings settings;
    /**
     * Stores alarm status and responders after an accept reply, and drops the undo action from
     * local storage after its probe fails.
     */
    private final DataManager dataManager;
    /**
     * Resolves stored sound URIs into file names when sending, and also supplies the DataManager,
     * Context and maxVolume that applyAlarmSoundSettings works with.
     */
    private final AlarmSoundUriResolver alarmSoundManager;
    // The same objects under the names other callers use.
    public final ServerHandler actionHandler, actionQueue;
    public final SessionUserPrefs userPrefs;
    public final ApplicationSettings deviceInfo, phoneInfo;

    /**
     * Every argument is stored as given, with no null checks. The alias fields assigned at the end
     * refer to the same three instances as session, serverHandler and settings, so any of those
     * names reaches the same state.
     */
    public RemoteActionSender(SessionUserPrefs session, ServerHandler serverHandler, ApplicationSettings
            settings, DataManager dataManager, AlarmSoundUriResolver alarmSoundManager) {
        this.session = session;
        this.serverHandler = serverHandler;
        this.settings = settings;
        this.dataManager = dataManager;
        this.alarmSoundManager = alarmSoundManager;
        this.actionHandler = this.actionQueue = serverHandler;
        this.userPrefs = session;
        this.deviceInfo = this.phoneInfo = settings;
    }

    /**
     * Creates an action for starting a workshift, and queues for sending.
     *
     * @param workShift The work shift to take note of in the action.
     */

    public void startWork(WorkShift workShift) {
        // The personnel ID and department GUID are read from the session when the call is made.
        // The shift itself only contributes its start date.
        StartWorkAction action = new StartWorkAction();
        action.setStartWorkSentData(new StartWorkSentData(
                session.getPersonnelId(), session.getDepartmentGuid(), workShift.getStartDate()
        ));

        // The action is queued under the session's department GUID, the same key every sender here
        // uses except undoVisit.
        serverHandler.addAction(action, session.getDepartmentGuid());
    }

    /**
     * Creates and enqueues an action for sending a registered RFID-tag to the server.
     *
     * @param jobId    ID of job to register with the RFID-tag
     * @param tagId    RFID-tag ID to register.
     * @param tagType  Type of task an RFID-tag represents.
     */

    public void registerRfid(String jobId, String tagId,
                             RegisterRfidSentData.RfidTagType tagType) {

        RegisterRfidAction action = new RegisterRfidAction();
        action.setRegisterRfidSentData(new RegisterRfidSentData(jobId, tagId, tagType));

        serverHandler.addAction(action, session.getDepartmentGuid());
    }

    /**
     * Creates and enqueues an action for registering a lock, and notifies the listener once it is sent.
     */

    public void registerLock(String tritonId, String tagId, String signalStrength, String zoneId, String zoneName, int zoneType, int previousZoneType, MessageSentListener messageSentListener) {
        RegisterLockAction action = new RegisterLockAction();
        // The constructor takes the values in its own order, with zone type first and triton ID
        // last, and it adds the session's personnel ID. Keep that order if parameters change.
        action.setRegisterLockSentData(new RegisterLockSentData(zoneType, zoneId, zoneName, tagId, previousZoneType, signalStrength, session.getPersonnelId(), tritonId));

        // The listener fires only after a successful reply. On error it is never called; instead
        // the failure goes to ActionErrorLogger together with the action, so a caller waiting on
        // onMessageSent gets no signal of failure.
        serverHandler.addAction(action, session.getDepartmentGuid())
                .subscribe((Consumer<ResponseBody>) response -> onLockRegistered(messageSentListener, response),
                        throwable -> onLockRegisterFailed(action, throwable));
    }

    /**
     * The response body is ignored; only the fact of success matters.
     */
    private static void onLockRegistered(MessageSentListener messageSentListener, ResponseBody responseBody) throws Exception {
        messageSentListener.onMessageSent();
    }

    private static void onLockRegisterFailed(RegisterLockAction action, Throwable throwable) throws Exception {
        ActionErrorLogger.logActionError(action, throwable);
    }

    /**
     * Creates and enqueues an action for accepting a given alarm.
     *
     * @param alarm The alarm to accept.
     */

    public void acceptAlarm(final Alarm alarm) {
        AcceptAlarmAction action = new AcceptAlarmAction();

        // The accept status records who accepted (personnel ID, phone number and name) and uses
        // the current device time as the accept time.
        AlarmStatusSentData status = new AlarmStatusSentData(session.getPersonnelId(),
                settings.getPhoneNumber(), new Date(), session.getName());

        action.setAcceptAlarmData(alarm.getID(), status, alarm.getDm80Uuid());

        // Results are observed on the main thread, so the DataManager writes below run there.
        serverHandler.addAction(action, session.getDepartmentGuid())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((AlarmAcceptDto alarmAcceptDto) -> {
                    // A true status means the server gave this user the alarm, so it becomes
                    // Assigned. A false status means someone else holds it: takenBy is stored as
                    // the responder before the status is set to Revoked.
                    if (alarmAcceptDto.status)
                        dataManager.saveAlarmStatus(alarm, AlarmStatus.Assigned);
                    else {
                        dataManager.saveAlarmResponsePerson(alarm, alarmAcceptDto.takenBy);
                        dataManager.saveAlarmStatus(alarm, AlarmStatus.Revoked);
                    }
                });
    }

    // Presence

    public void startPresence(String presenceCode, Date startDate, String startLocation, String startPosition, String startNotes, String employeeId) {
        StartPresenceAction action = new StartPresenceAction();
        // Start presence adds the session's personnel ID and name and the device phone number to
        // the caller's values. The employeeId is passed through separately from the personnel ID.
        action.setStartPresenceSentData(new StartPresenceSentData(presenceCode,
                session.getPersonnelId(), startDate, startLocation, startPosition, startNotes,
                session.getName(), settings.getPhoneNumber(), employeeId));

        serverHandler.addAction(action, session.getDepartmentGuid());
    }

    public void stopPresence(String presenceCode, Date startDate, String startLocation,
                             String startPosition, String startNotes, Date stopDate,
                             String stopLocation, String stopPosition, String stopNotes) {
        StopPresenceAction action = new StopPresenceAction();
        // The stop message carries all the start values as well as the stop values. In the
        // constructor, stopNotes comes before stopDate, unlike the parameter order.
        action.setStopPresenceSentData(new StopPresenceSentData(presenceCode, session.getPersonnelId(),
                startDate, startLocation, startPosition, startNotes, session.getName(),
                settings.getPhoneNumber(), stopNotes, stopDate, stopLocation, stopPosition));

        serverHandler.addAction(action, session.getDepartmentGuid());
    }

    /**
     * Collects the IDs of the visit's persons in iteration order; a visit with no persons gives an
     * empty list.
     */
    public static List<String> getPersonIds(Visit visit) {
        List<String> ids = new LinkedList<>();
        for (Person person : visit.getPersons())
            ids.add(person.getID());
        return ids;
    }

    /**
     * This is the legacy format, where the volume is sent exactly as stored locally, unlike
     * saveAlarmSoundV2.
     */
    public void saveAlarmSound(AlarmSound alarmSound) {

        SaveAlarmSoundAction saveAlarmSoundAction = new SaveAlarmSoundAction();

        AlarmSoundDto alarmSoundDto = new AlarmSoundDto();
        alarmSoundDto.sound = alarmSound.isSound();

        // Only the last path segment of the resolved URI is sent. For example, a path ending in
        // /alarm.mp3 sends "alarm.mp3"; applyAlarmSoundSettings later searches the media store for
        // that name.
        alarmSoundDto.soundFile = alarmSoundManager.resolveUri(Uri.parse(alarmSound.getUri())).getLastPathSegment();

        alarmSoundDto.volume = alarmSound.getVolume();
        alarmSoundDto.quietHours = alarmSound.isSilentHoursEnabled();
        // Quiet hours are sent as time strings made by DateHelper.formatTime;
        // applyAlarmSoundSettings reads them back with DateHelper.parseTime.
        alarmSoundDto.quietFrom = DateHelper.formatTime(alarmSound.getStartOff());
        alarmSoundDto.quietTo = DateHelper.formatTime(alarmSound.getEndOff());
        alarmSoundDto.vibration = alarmSound.isVibration();

        saveAlarmSoundAction.setAlarmSound(alarmSoundDto);
        saveAlarmSoundAction.setUserUuid(session.getPersonnelId());
        // The priority maps to an enum constant by name: priority 2 gives "priority2". A priority
        // with no matching constant makes valueOf throw IllegalArgumentException before anything
        // is queued.
        saveAlarmSoundAction.setPriorityType(PriorityType.valueOf("priority" + alarmSound.getPriority()));

        Timber.d("ALARMSOUND - " + alarmSound);

        // Both outcomes are only logged; nothing local changes.
        serverHandler.addAction(saveAlarmSoundAction, session.getDepartmentGuid())
                .subscribe((Consumer<ResponseBody>) response -> onAlarmSoundSaved(alarmSoundDto, response),
                        throwable -> onAlarmSoundSaveFailed(alarmSoundDto, throwable));
    }

    private static void onAlarmSoundSaved(AlarmSoundDto alarmSoundDto, ResponseBody responseBody) throws Exception {
        Timber.d("Saved alarm sound: " + alarmSoundDto);
    }

    private static void onAlarmSoundSaveFailed(AlarmSoundDto alarmSoundDto, Throwable throwable)
            throws Exception {
        Timber.e("Failed to save alarm sound: " + alarmSoundDto);
    }

    /**
     * This matches saveAlarmSound except for the volume, which is passed together with the
     * resolver's maxVolume. applyAlarmSoundSettings reads the volume back through
     * getVolume(maxVolume), so the two must stay consistent.
     */
    public void saveAlarmSoundV2(AlarmSound alarmSound) {

        SaveAlarmSoundActionV2 saveAlarmSoundAction = new SaveAlarmSoundActionV2();

        AlarmSoundDtoV2 alarmSoundDto = new AlarmSoundDtoV2();
        alarmSoundDto.sound = alarmSound.isSound();

        alarmSoundDto.soundFile = alarmSoundManager.resolveUri(Uri.parse(alarmSound.getUri())).getLastPathSegment();

        alarmSoundDto.setVolume(alarmSound.getVolume(), alarmSoundManager.maxVolume);
        alarmSoundDto.quietHours = alarmSound.isSilentHoursEnabled();
        alarmSoundDto.quietFrom = DateHelper.formatTime(alarmSound.getStartOff());
        alarmSoundDto.quietTo = DateHelper.formatTime(alarmSound.getEndOff());
        alarmSoundDto.vibration = alarmSound.isVibration();

        saveAlarmSoundAction.setAlarmSound(alarmSoundDto);
        saveAlarmSoundAction.setUserUuid(session.getPersonnelId());
        saveAlarmSoundAction.setPriorityType(PriorityType.valueOf("priority" + alarmSound.getPriority()));

        Timber.d("ALARMSOUND - " + alarmSound);

        serverHandler.addAction(saveAlarmSoundAction, session.getDepartmentGuid())
                .subscribe((Consumer<ResponseBody>) response -> onAlarmSoundV2Saved(alarmSoundDto, response),
                        throwable -> onAlarmSoundV2SaveFailed(alarmSoundDto, throwable));
    }

    private static void onAlarmSoundV2Saved(AlarmSoundDtoV2 alarmSoundDto, ResponseBody responseBody) throws Exception {
        Timber.d("Saved alarm sound: " + alarmSoundDto);
    }

    private static void onAlarmSoundV2SaveFailed(AlarmSoundDtoV2 alarmSoundDto, Throwable throwable)
            throws Exception {
        Timber.e("Failed to save alarm sound: " + alarmSoundDto);
    }

    /**
     * Sends only the on/off alarm-signal flag for the current user; the result is just logged.
     */
    public void saveAlarmSignalRemotely(boolean saveAlarmSignal) {
        Timber.i("ALARMSOUND - saveAlarmSignalRemotely()");
        SaveAlarmSignalAction saveAlarmSignalAction = new SaveAlarmSignalAction();
        saveAlarmSignalAction.setUserUuid(session.getPersonnelId());
        saveAlarmSignalAction.setAlarmSignal(saveAlarmSignal);

        serverHandler.addAction(saveAlarmSignalAction, session.getDepartmentGuid())
                .subscribe((Consumer<ResponseBody>) response -> onAlarmSignalSaved(saveAlarmSignal, response),
                        throwable -> onAlarmSignalSaveFailed(saveAlarmSignal, throwable));
    }

    private static void onAlarmSignalSaved(boolean saveAlarmSignal, ResponseBody responseBody) throws Exception {
        Timber.d("Saved alarm signal: " + saveAlarmSignal);
    }

    private static void onAlarmSignalSaveFailed(boolean saveAlarmSignal, Throwable throwable)
            throws Exception {
        Timber.e("Failed to save alarm signal: " + saveAlarmSignal);
    }

    public void loadRemoteAlarmSoundSettings() {
        Timber.i("ALARMSOUND - loadingREmoteAlarmSoundSettings()");
        LoadRemoteAlarmSoundSettings loadRemoteAlarmSoundSettings = new LoadRemoteAlarmSoundSettings();

        loadRemoteAlarmSoundSettings.setUserUuid(session.getPersonnelId());

        // Subscription and observation both happen on the main thread, so applyAlarmSoundSettings,
        // including its media-store queries, runs there.
        serverHandler.addAction(loadRemoteAlarmSoundSettings, session.getDepartmentGuid())
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<AlarmSoundSettingsDto>) this::applyAlarmSoundSettings, this::onLoadAlarmSoundSettingsFailed);
    }

    /**
     * The alarm-enabled flag is always applied first. Then, for each local alarm sound, the method
     * takes the server settings with the same priority and looks up the named sound file in the
     * media store. Only when a URI is found does it overwrite the local sound flags, signal, quiet
     * hours and volume. Sounds whose file cannot be found keep all their local settings.
     */
    private void applyAlarmSoundSettings(AlarmSoundSettingsDto response) throws Exception {
        Timber.d("Save alarm sound settings: " + session.getPersonnelId());
        Timber.d("Current thread: " + Thread.currentThread().getName());
        alarmSoundManager.dataManager.setAlarmEnabled(session.getUsername(), response.alarmSignal);
        for (AlarmSound alarmSound : alarmSoundManager.dataManager.getAlarmSounds()) {
            AlarmSoundDtoV2 remoteSound = response.getAlarmSound(alarmSound.getPriority());
            String soundFile = remoteSound.soundFile;
            Timber.d("ALARMSOUND - file: = " + soundFile);
            // The "_data like %name%" query matches any file path that contains the name as a
            // substring; uriFromCursor decides which matching row, if any, becomes the URI.
            Uri uri = AlarmSoundUriResolver.uriFromCursor(alarmSoundManager.context.getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data"}, "_data like ?",
                            new String[]{"%" + soundFile + "%"}, null));
            // Fall back to the internal media store when the file is not found externally.
            if (uri == null) {
                uri = AlarmSoundUriResolver.uriFromCursor(alarmSoundManager.context.getContentResolver()
                        .query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{"_data"}, "_data like ?",
                                new String[]{"%" + soundFile + "%"}, null));
            }
            if (uri != null) {
                alarmSoundManager.dataManager.saveAlarmSound(alarmSound, remoteSound.sound, remoteSound.quietHours,
                        remoteSound.vibration);
                String title = "Unknown";
                try {
                    // The title is the last path segment up to its first dot, so "alarm.tone.mp3"
                    // gives "alarm". A null segment throws inside the try and leaves the title as
                    // "Unknown".
                    title = uri.getLastPathSegment().split("\\.")[0];
                } catch (Exception exception) {
                    Timber.e("Error trying to get file name title for alarm sound.");
                }
                alarmSoundManager.dataManager.saveAlarmSoundSignal(alarmSound, title, uri.toString());
                // Silent hours are written only when the server enables them; otherwise the stored
                // times stay as they were.
                if (remoteSound.quietHours) {
                    Calendar quietFrom = DateHelper.parseTime(remoteSound.quietFrom);
                    Calendar quietTo = DateHelper.parseTime(remoteSound.quietTo);
                    alarmSoundManager.dataManager.saveSilentHours(alarmSound, quietFrom.getTime(), quietTo.getTime());
                }
                // The volume is read using the resolver's maxVolume, the same value
                // saveAlarmSoundV2 passes when sending.
                alarmSoundManager.dataManager.setAlarmVolume(alarmSound, remoteSound.getVolume(alarmSoundManager.maxVolume));
            }
        }
    }

    /**
     * Failures are only logged with the personnel ID; local settings stay unchanged.
     */
    private void onLoadAlarmSoundSettingsFailed(Throwable throwable) throws Exception {
        Timber.e("Failed to load alarm sound settings: " + session.getPersonnelId());
    }

    /**
     * All battery statuses go to the server as one list in a single action; success and failure
     * are only logged.
     */
    public void reportBeaconBatteryLevel(List<BatteryStatusDto> deviceStatuses) {
        Timber.i("BEACON - reportBeaconBatteryLevel");
        ReportBatteryStatusAction action = new ReportBatteryStatusAction();
        action.setStatus(deviceStatuses);
        serverHandler.addAction(action, session.getDepartmentGuid())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ResponseBody>) response -> onBatteryLevelReported(deviceStatuses, response),
                        throwable -> onBatteryLevelReportFailed(deviceStatuses, throwable));
    }

    private static void onBatteryLevelReported(List<BatteryStatusDto> deviceStatuses,
                                               ResponseBody response) throws Exception {
        Timber.d("Reported battery level for beacon: " + deviceStatuses);
    }

    private static void onBatteryLevelReportFailed(List<BatteryStatusDto> deviceStatuses,
                                                   Throwable throwable) throws Exception {
        Timber.e("Failed to report battery level for beacon: " + deviceStatuses);
    }

    public void reportBeaconEmergencyAlarm(PersonalAlarmWithBeaconDto alarm) {
        Timber.i("BEACON - reportBeaconEmergencyAlarm");
        // The sender fields on the caller's DTO are overwritten before sending, with the session
        // name used as the name.
        fillAlarmSender(alarm, session.getName());
        ReportEmergencyAlarmAction action = new ReportEmergencyAlarmAction();
        action.setEmergency(alarm);
        serverHandler.addAction(action, session.getDepartmentGuid())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ResponseBody>) response -> onBeaconEmergencyReported(alarm, response),
                        throwable -> onBeaconEmergencyReportFailed(alarm, throwable));
    }

    private static void onBeaconEmergencyReported(PersonalAlarmWithBeaconDto alarm,
                                                  ResponseBody response) throws Exception {
        Timber.d("Report beacon emergency: " + alarm);
    }

    private static void onBeaconEmergencyReportFailed(PersonalAlarmWithBeaconDto alarm,
                                                      Throwable throwable) throws Exception {
        Timber.e("Failed to report beacon emergency: " + alarm);
    }

    public Observable<ResponseBody> reportAssistanceAlarm(AssistanceAlarmWithBeaconDto assistanceDto,
                                                 String assignedToDepartmentId) {
        Timber.i("EMERGENCY - reportAssistanceAlarm");

        // Passing this DTO to fillAlarmSender requires AssistanceAlarmWithBeaconDto to be a
        // PersonalAlarmWithBeaconDto. The second argument ends up in the DTO's name field.
        fillAlarmSender(assistanceDto, assignedToDepartmentId);

        return sendAssistanceAlarm(assistanceDto);
    }

    /**
     * Returns the stream without subscribing, so the caller decides when it runs. doOnError logs
     * at info level, and the error still reaches the caller's subscriber.
     */
    private Observable<ResponseBody> sendAssistanceAlarm(AssistanceAlarmWithBeaconDto assistanceDto) {
        ReportAssistanceAlarmAction action = new ReportAssistanceAlarmAction();
        action.setAssistance(assistanceDto);
        return serverHandler.addAction(action, session.getDepartmentGuid())
                .doOnError((Consumer<Throwable>) Timber::i)
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Mutates the given DTO in place, replacing any name, username, personnel ID and phone number
     * it already held.
     */
    private void fillAlarmSender(PersonalAlarmWithBeaconDto beaconDto, String name) {
        beaconDto.name = name;
        beaconDto.username = session.getUsername();
        beaconDto.personnelId = session.getPersonnelId();
        beaconDto.phoneNumber = settings.getPhoneNumber();
    }

    /**
     * The forward carries the alarm's ID, the current username, the target department GUID and the
     * comment. The queue key is still the session's own department, not the target. The returned
     * stream logs errors and delivers on the main thread.
     */
    public Observable<ResponseBody> forwardAlarm(Alarm alarm, String departmentGuid, String comment) {
        ReportForwardAlarmAction action = new ReportForwardAlarmAction();
        action.setAlarmId(alarm.getID());
        action.setForwardData(new AlarmForwardDto(session.getUsername(), departmentGuid, comment));
        return serverHandler.addAction(action, session.getDepartmentGuid())
                .doOnError((Consumer<Throwable>) Timber::i)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void undoVisit() {
        // A fresh random ID means the undo refers to a newly made visit, not a stored one. The two
        // empty lists fill the list slots of StartVisitSentData.
        Visit visitUndo = new Visit(UUID.randomUUID().toString());

        StartVisitSentData data = new StartVisitSentData(
                visitUndo.getID(), visitUndo.getName(), new ArrayList<>(), new ArrayList<>(),
                visitUndo.getStartDate(), visitUndo.getStartVerification());

        UndoAction undoAction = new UndoAction();
        undoAction.setVisit(data);

        // The reply is used to probe whether the server offers the undo-visit endpoint; any
        // success sets the session flag to true.
        serverHandler.addAction(undoAction, "eg", false)
                .subscribe((Consumer<ResponseBody>) response -> onUndoVisitSucceeded(response),
                        throwable -> onUndoVisitFailed(undoAction, throwable));
    }

    private void onUndoVisitSucceeded(ResponseBody responseBody) throws Exception {
        session.setUndoVisitEndPointImplemented(true);
    }

    /**
     * Classifies the failure to update the session flag. A 404 or 502 is taken as the endpoint
     * missing, and a 400 as the endpoint present. Any other code, and any non-HTTP error that is
     * not a composite, leaves the flag unchanged.
     */
    private void onUndoVisitFailed(UndoAction undoAction, Throwable throwable) throws Exception {
        HttpException httpException = null;
        if (throwable instanceof HttpException) {
            httpException = (HttpException) throwable;
        }
        if (httpException != null) {
            if ((httpException.code() == 404) || (httpException.code() == 502)) {
                session.setUndoVisitEndPointImplemented(false);
                Timber.i(throwable);
            }
            else if (httpException.code() == 400) {
                session.setUndoVisitEndPointImplemented(true);
                Timber.i("UndoVisit endpoint is implemented");
            }
        }
        else if (throwable instanceof CompositeException) {
            CompositeException compositeException = (CompositeException) throwable;
            // A CompositeException may wrap several errors. Only HttpExceptions are kept, their
            // codes are deduplicated in first-seen order, and the first code decides. For example,
            // [IOException, 404, 404, 400] gives [404, 400] and so marks the endpoint missing.
            // blockingGet does not wait on I/O here because the source is an in-memory list.
            List<Integer> statusCodes =
                    (List<Integer>) Observable.fromIterable(compositeException.getExceptions())
                            .filter((Predicate<Throwable>) RemoteActionSender::isHttpException)
                            .map(RemoteActionSender::getHttpStatusCode)
                            .distinct().toList().blockingGet();
            if (statusCodes.size() > 0) {
                int statusCode = statusCodes.get(0);
                if ((statusCode == 404) || (statusCode == 502)) {
                    session.setUndoVisitEndPointImplemented(false);
                    Timber.i(throwable);
                }
                else if (statusCode == 400) {
                    session.setUndoVisitEndPointImplemented(true);
                    Timber.i("UndoVisit endpoint is implemented");
                }
            }
        }

        // Runs after every failure, whether or not the code was recognised, so the undo action
        // leaves local storage in all failure cases.
        dataManager.removeAction(undoAction.getId());
    }

    private static boolean isHttpException(Throwable t) throws Exception {
        return t instanceof HttpException;
    }

    /**
     * Called only after isHttpException has passed in the stream, so the cast cannot fail there.
     */
    private static Integer getHttpStatusCode(Throwable t) throws Exception {
        return ((HttpException) t).code();
    }

    /**
     * The chat ID goes into setUserId and the message ID into setColleague. The stream is returned
     * unsubscribed.
     */
    public Observable<ResponseBody> sendSeenChatMessage(String chatId, String messageId) {
        SendSeenChatMessageAction action = new SendSeenChatMessageAction();
        action.setUserId(chatId);
        action.setColleague(messageId);
        return serverHandler.addAction(action, session.getDepartmentGuid())
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    // The same senders under the names other callers use.
    public void sendAlarmSound(AlarmSound alarmSound) { saveAlarmSoundV2(alarmSound); }

    public void sendAlarmSoundLegacy(AlarmSound alarmSound) { saveAlarmSound(alarmSound); }

    public Observable<ResponseBody> sendAssistanceAlarm(AssistanceAlarmWithBeaconDto assistanceDto, String name) {
        return reportAssistanceAlarm(assistanceDto, name);
    }

    public Observable<ResponseBody> sendAlarmData(Alarm alarm, String departmentGuid, String comment) {
        return forwardAlarm(alarm, departmentGuid, comment);
    }

    /**
     * Callback used by registerLock and invoked only after a successful send.
     */
    public interface MessageSentListener {

        /**
         * Called when the action has been sent to the server.
         */

        void onMessageSent();
    }
}
