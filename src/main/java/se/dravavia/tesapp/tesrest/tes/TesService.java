/*
 * Declares the REST endpoints the app calls on its dm80 backend, as a Retrofit service interface:
 * each method pairs an HTTP verb and path with typed parameters and a typed reply. Retrofit builds
 * the implementation. Callers pass each request's parts as arguments: the Authorization header
 * value, usually a Department header with the department GUID, path segments, query values and a
 * request body. Replies come back as RxJava 2 Observable streams, one Single, or raw ResponseBody
 * where only success matters. Two shared constants give the header prefix and a date pattern.
 * There is no state, and the interface imposes no order of calls.
 */
package se.dravavia.tesapp.tesrest.tes;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import se.dravavia.tesapp.tesrest.annotation.Route;
import se.dravavia.tesapp.tesrest.model.actiondata.activity.EndActivitySentData;
import se.dravavia.tesapp.tesrest.model.actiondata.activity.StartActivitySentData;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.alarm.AlarmStatusSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.approve.ApproveVisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.approve.ApproveVisitSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.assistance.EndAssistanceSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.assistance.StartAssistanceSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.CameraInfoList;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.CloseCameraSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.camera.StreamInfo;
import se.dravavia.tesapp.tesrest.model.actiondata.connection.CheckConnectionReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.connection.IsExternalReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.department.LockInfoReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.department.RegisterDepartmentSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.LockEventSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.RegisterLockSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.UnregisterLockSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.lock.UpgradeLockSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.ChangePasswordReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.ChangePasswordSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.login.LoginSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.note.PostNoteSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.personnelschedule.PersonnelSchedule;
import se.dravavia.tesapp.tesrest.model.actiondata.phone.RegisterPhoneSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.presence.PausePresenceSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.presence.StartPresenceSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.presence.StopPresenceSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.registerrfid.RegisterRfidSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.relay.RelayAckSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.relay.RelaySentData;
import se.dravavia.tesapp.tesrest.model.actiondata.services.ServicesReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.token.RegisterTokenSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.updatevisit.UpdateVisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.updatevisit.UpdateVisitSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.EndVisitSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.NonFinishedVisitSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.visit.StartVisitSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.work.StartWorkSentData;
import se.dravavia.tesapp.tesrest.model.actiondata.work.StopWorkSentData;
import se.dravavia.tesapp.tesrest.model.generaldata.AdminAlarmDto;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmAcceptDto;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmDto;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmForwardDto;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmLogDto;
import se.dravavia.tesapp.tesrest.model.generaldata.AssistanceAlarmWithBeaconDto;
import se.dravavia.tesapp.tesrest.model.generaldata.AttachmentDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ChatMessageDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ColleagueDto;
import se.dravavia.tesapp.tesrest.model.generaldata.FirmwareVersionDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ListItemsDto;
import se.dravavia.tesapp.tesrest.model.generaldata.LockSecretDto;
import se.dravavia.tesapp.tesrest.model.generaldata.LssWorkTypesListDto;
import se.dravavia.tesapp.tesrest.model.generaldata.MessageDto;
import se.dravavia.tesapp.tesrest.model.generaldata.NoteDto;
import se.dravavia.tesapp.tesrest.model.generaldata.PatientScheduleDto;
import se.dravavia.tesapp.tesrest.model.generaldata.PerformerRelayDto;
import se.dravavia.tesapp.tesrest.model.generaldata.PersonDto;
import se.dravavia.tesapp.tesrest.model.generaldata.RegisterDepartmentDto;
import se.dravavia.tesapp.tesrest.model.generaldata.SchedulePingDto;
import se.dravavia.tesapp.tesrest.model.generaldata.SeenDto;
import se.dravavia.tesapp.tesrest.model.generaldata.TBDNDto;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.AlarmSoundDto;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.AlarmSoundDtoV2;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.AlarmSoundSettingsDto;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.PriorityType;
import se.dravavia.tesapp.tesrest.model.generaldata.alarmsound.SwitchState;
import se.dravavia.tesapp.tesrest.model.generaldata.beacon.BatteryStatusDto;
import se.dravavia.tesapp.tesrest.model.generaldata.beacon.PersonalAlarmWithBeaconDto;

public interface TesService {

    /**
     * The trailing space matters: a key appended directly gives "Bearer " plus the key, the form
     * the HTTP bearer scheme expects. None of the methods below adds this prefix. Each takes its
     * Authorization argument as the complete header value and sends it unchanged, so a caller must
     * build that value before the call.
     */
    String AUTHORIZATION_PREFIX = "Bearer ";
    /**
     * A SimpleDateFormat-style pattern. Digits run year-month-day, then a quoted literal T, then
     * 24-hour hours, minutes and seconds. Z writes the zone as a signed four-digit offset with no
     * colon, such as +0100. Because HH is used rather than hh, an afternoon time prints as 14
     * rather than 02, so the pattern needs no AM/PM marker.
     */
    String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Version 3 ping for pushed updates.
     */
    @GET("v3/dm80pingPushed")
    @Route(Route.Koala.DM80)
    Observable<CheckConnectionReceivedData> pushedPing(@Header("Authorization") String authSessionKey);

    /**
     * Version 3 ping for scheduled updates.
     */
    @GET("v3/dm80pingScheduled")
    @Route(Route.Koala.DM80)
    Observable<SchedulePingDto> scheduledPing(@Header("Authorization") String authSessionKey);

    /**
     * Simple connection check with an authorization key.
     */
    @GET("v2/dm80ping")
    @Route(Route.Koala.DM80)
    Observable<CheckConnectionReceivedData> dm80ping(@Header("Authorization") String authSessionKey);

    /**
     * Simple connection check without authorization.
     */
    @GET("dm80ping")
    @Route(Route.Koala.DM80)
    Observable<CheckConnectionReceivedData> dm80ping();

    /**
     * Login request
     */
    @Route(Route.Koala.DM80)
    @POST("login")
    Observable<Response<LoginReceivedData>> login(@Body LoginSentData loginSentData) throws Exception;

    /**
     * Simple connection check.
     */
    @GET("ping")
    @Route(Route.Koala.DM80)
    Observable<CheckConnectionReceivedData> ping();

    /**
     * Get the external authentication setting
     */
    @GET("externalauthsetting")
    @Route
    Observable<IsExternalReceivedData> isExternal();

    /**
     * Start presence at dm80
     */
    @POST("presence/start")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> startPresence(@Header("Authorization") String authSessionKey,
                                      @Header("Department") String departmentGuid,
                                      @Body StartPresenceSentData startPresenceSentData);

    /**
     * Stop presence at dm80
     */
    @POST("presence/stop")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> stopPresence(@Header("Authorization") String authSessionKey,
                                     @Header("Department") String departmentGuid,
                                     @Body StopPresenceSentData stopPresenceSentData);

    /**
     * Pause presence at dm80
     */
    @POST("presence/update")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> pausePresence(@Header("Authorization") String authSessionKey,
                                      @Header("Department") String departmentGuid,
                                      @Body PausePresenceSentData pausePresenceSentData);


    /**
     * Get colleague information from department
     */
    @GET("colleagues")
    @Route(Route.Koala.DM80)
    Observable<List<ColleagueDto>> getColleagues(@Header("Authorization") String aKey,
                                             @Header("Department") String aDepartmentGuid);

    /**
     * Get alarms
     */
    @GET("alarms/list")
    @Route(Route.Koala.DM80)
    Observable<List<AlarmDto>> getAlarms(@Header("Authorization") String aKey,
                                   @Header("Department") String aDepartmentGuid);

    /**
     * Accept alarm at dm80
     */
    @POST("alarms/{alarmId}/accepted")
    @Route(Route.Koala.DM80)
    Observable<AlarmAcceptDto> acceptAlarm(@Header("Authorization") String aKey,
                                         @Header("Department") String aDepartmentGuid,
                                         @Path("alarmId") String aAlarmId,
                                         @Body AlarmStatusSentData aRequestData);

    /**
     * Alarm acknowledge to dm80
     */
    @POST("alarms/{alarmId}/ack")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> alarmAck(@Header("Authorization") String aKey,
                                   @Header("Department") String aDepartmentGuid,
                                   @Path("alarmId") String aAlarmId,
                                   @Body AlarmStatusSentData aRequestData);

    /**
     * Call ended
     */
    @POST("alarms/{alarmId}/callended")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> callEnded(@Header("Authorization") String aKey,
                                  @Header("Department") String aDepartmentGuid,
                                  @Path("alarmId") String aAlarmId,
                                  @Body AlarmStatusSentData aRequestData);

    /**
     * Start alarm at dm80
     */
    @POST("alarms/{alarmId}/start")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> startAlarm(@Header("Authorization") String aKey,
                                   @Header("Department") String aDepartmentGuid,
                                   @Path("alarmId") String aAlarmId,
                                   @Body AlarmSentData aRequestData);

    /**
     * Forward alarm at dm80
     */
    @POST("alarms/{alarmId}/forward")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> reportForwardAlarm(@Header("Authorization") String aKey,
                                           @Header("Department") String aDepartmentGuid,
                                           @Path("alarmId") String aAlarmId,
                                           @Body AlarmForwardDto aRequestData);

    /**
     * Rejects alarm at dm80
     */
    @POST("alarms/{alarmId}/rejected")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> rejectAlarm(@Header("Authorization") String aKey,
                                    @Header("Department") String aDepartmentGuid,
                                    @Path("alarmId") String aAlarmId,
                                    @Body AlarmStatusSentData aData);

    /**
     * End alarm at dm80
     */
    @POST("alarms/{alarmId}/done")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> endAlarm(@Header("Authorization") String aKey,
                                   @Header("Department") String aDepartmentGuid,
                                   @Path("alarmId") String aAlarmId,
                                   @Body AlarmSentData aData);

    /**
     * Report assistance alarm
     */
    @POST("alarms/assistance")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> reportAssistantAlarm(@Header("Authorization") String aKey,
                                             @Body AssistanceAlarmWithBeaconDto aData);

    /**
     * Report beacon alarm
     */
    @POST("alarms/emergency")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> reportBeaconAlarm(@Header("Authorization") String aKey,
                                          @Body PersonalAlarmWithBeaconDto aData);


    /**
     * Report beacon battery status
     */
    @POST("beacon/battery")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> reportBeaconBattery(@Header("Authorization") String aKey,
                                            @Body List<BatteryStatusDto> aData);

    /**
     * Get colleague's chat messages
     */
    @GET("chat/messagesList")
    @Route(Route.Koala.DM80)
    Observable<List<ChatMessageDto>> getChatMessages(@Header("Authorization") String aKey,
                                                 @Header("Department") String aDepartmentGuid,
                                                 @Query("userId") String aUserId,
                                                 @Query("colleagueId") String aColleagueId,
                                                 @Query("lastMessageSeq") int aSeq,
                                                 @Query("onlyUnseen") boolean aUnseen);

    /**
     * Report chat message as seen
     */
    @POST("chat/seenMessages")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> sendSeenChatMessage(@Header("Authorization") String aKey,
                                            @Body SeenDto aData);

    /**
     * Send chat message
     */
    @POST("chat/message")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> sendChatMessage(@Header("Authorization") String aKey,
                                        @Body ChatMessageDto aData);

    /**
     * Register phone
     */
    @POST("Phone")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> registerPhone(@Body RegisterPhoneSentData registerPhoneSentData);

    /**
     * Get services
     */
    @GET("parameters/services")
    @Route
    Observable<ServicesReceivedData> getServices(@Header("Authorization") String aKey,
                                             @Header("Department") String aDepartmentGuid);

    /**
     * Get attachment data
     */
    @GET("attachments/{attachmentId}")
    @Route
    Observable<AttachmentDto> getAttachment(@Header("Authorization") String aKey,
                                        @Header("Department") String aDepartmentGuid,
                                        @Path("attachmentId") String aAttachmentId);

    /**
     * Call for getting all alarms for the department
     */
    @GET("alarms/all")
    @Route(Route.Koala.DM80)
    Observable<List<AdminAlarmDto>> getAllAlarms(@Header("Authorization") String aKey,
                                            @Header("Department") String aDepartmentGuid);

    /**
     * Call for getting the alarm reasons
     */
    @GET("parameters/alarmreasons")
    @Route(Route.Koala.DM80)
    Observable<ListItemsDto> getAlarmReasons(@Header("Authorization") String aKey,
                                         @Header("Department") String aDepartmentGuid);

    /**
     * Call for getting the reasons for rejecting
     */
    @GET("parameters/exception/rejected")
    @Route
    Observable<ListItemsDto> getRejectedReasons(@Header("Authorization") String aKey,
                                            @Header("Department") String aDepartmentGuid);

    /**
     * Call for getting the reasons for cancelling
     */
    @GET("parameters/exception/cancelled")
    @Route
    Observable<ListItemsDto> getCancelledReasons(@Header("Authorization") String aKey,
                                             @Header("Department") String aDepartmentGuid);

    /**
     * Call for getting the visit names
     */
    @GET("parameters/visitnames")
    @Route
    Observable<ListItemsDto> getVisitNames(@Header("Authorization") String aKey,
                                       @Header("Department") String aDepartmentGuid);

    /**
     * Download received alarms from dm80 as history
     */
    @GET("alarmlog")
    @Route(Route.Koala.DM80)
    Observable<List<AlarmLogDto>> getAlarmLog(@Header("Authorization") String aKey,
                                          @Header("Department") String aDepartmentGuid);

    /**
     * Request for getting all  the activities from dm80
     */
    @GET("parameters/activities")
    @Route
    Observable<ListItemsDto> getActivityTypes(@Header("Authorization") String aKey,
                                          @Header("Department") String aDepartmentGuid);

    /**
     * Post notes to dm80 to a specific person
     */
    @POST("persons/{personId}/notes")
    @Route
    Observable<ResponseBody> postNote(@Header("Authorization") String aKey,
                                    @Header("Department") String aDepartmentGuid,
                                    @Path("personId") String aPersonId,
                                    @Body PostNoteSentData aRequestData);

    /**
     * Gets visits schedule from dm80
     */
    @GET("visits/person/{id}")
    @Route
    Observable<List<PatientScheduleDto>> getPatientSchedule(@Header("Authorization") String aKey,
                                                        @Header("Department") String aDepartmentGuid,
                                                        @Path("id") String aPersonId,
                                                        @Query("from") String aDateFrom,
                                                        @Query("to") String aDateTo);

    /**
     * Gets lock secret from dm80
     */
    @GET("locks/{deviceAddress}/secret")
    @Route
    Observable<LockSecretDto> getLockSecret(@Header("Authorization") String aKey,
                                        @Header("Department") String aDepartmentGuid,
                                        @Path("deviceAddress") String aLockAddress);

    /**
     * Reports lock event to dm80
     */
    @POST("locks/{deviceAddress}/report")
    @Route
    Observable<ResponseBody> lockEvent(@Header("Authorization") String aKey,
                                    @Header("Department") String aDepartmentGuid,
                                    @Path("deviceAddress") String aLockAddress,
                                    @Body LockEventSentData lockEventSentData);

    /**
     * Gets temp key from dm80
     */
    @GET("locks/{deviceAddress}/tbdn")
    @Route
    Observable<TBDNDto> getTemporaryKey(@Header("Authorization") String aKey,
                                    @Header("Department") String aDepartmentGuid,
                                    @Path("deviceAddress") String aLockAddress,
                                    @Query("lockTime") String aLockTime);

    /**
     * Get lock information for the department from dm80
     */
    @GET("locks")
    @Route
    Observable<LockInfoReceivedData> getLockInfoForDepartment(@Header("Authorization") String aKey,
                                                          @Header("Department") String aDepartmentGuid);

    /**
     * Unregister lock to dm80
     */
    @POST("locks/{deviceAddress}/unregister")
    @Route
    Observable<ResponseBody> unregisterLock(@Header("Authorization") String aKey,
                                         @Header("Department") String aDepartmentGuid,
                                         @Path("deviceAddress") String aLockAddress,
                                         @Body UnregisterLockSentData unregisterLockSentData);

    /**
     * Upgrade lock to dm80
     */
    @POST("locks/{deviceAddress}/upgrade")
    @Route
    Observable<ResponseBody> upgradeLockReport(@Header("Authorization") String aKey,
                                            @Header("Department") String aDepartmentGuid,
                                            @Path("deviceAddress") String aLockAddress,
                                            @Body UpgradeLockSentData upgradeLockSentData);

    /**
     * Register lock to dm80
     */
    @POST("locks/{deviceAddress}/register")
    @Route
    Observable<ResponseBody> registerLock(@Header("Authorization") String aKey,
                                       @Header("Department") String aDepartmentGuid,
                                       @Path("deviceAddress") String aLockAddress,
                                       @Body RegisterLockSentData registerLockSentData);

    /**
     * Register token for push notifications
     */
    @POST("registertoken")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> registerToken(@Header("Authorization") String aKey,
                                      @Header("Department") String aDepartmentGuid,
                                      @Body RegisterTokenSentData registerTokenSentData);

    /**
     * Get sound settings for push notifications from dm80
     */
    @GET("alarmsound/{userUuid}")
    @Route(Route.Koala.DM80)
    Observable<AlarmSoundSettingsDto> getAlarmSoundSettings(@Header("Authorization") String aKey,
                                                           @Path("userUuid") String aUserUuid);

    /**
     * Sets sound settings for push notifications at dm80
     */
    @POST("alarmsound/{userUuid}/{priorityType}")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> setAlarmSound(@Header("Authorization") String aKey,
                                      @Path("userUuid") String aUserUuid,
                                      @Path("priorityType") PriorityType aPriorityType,
                                      @Body AlarmSoundDto aAlarmSoundDto);

    /**
     * Switches the alarm sound signal at dm80
     */
    @GET("alarmsound/{userUuid}/alarmsignal/{switchState}")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> setAlarmSoundSignal(@Header("Authorization") String aKey,
                                            @Path("userUuid") String aUserUuid,
                                            @Path("switchState") SwitchState aSwitchState);

    /**
     * Sets sound settings for push notifications at dm80
     */
    @POST("alarmsound/v2/{userUuid}/{priorityType}")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> setAlarmSoundV2(@Header("Authorization") String aKey,
                                        @Path("userUuid") String aUserUuid,
                                        @Path("priorityType") PriorityType aPriorityType,
                                        @Body AlarmSoundDtoV2 aAlarmSoundDtoV2);

    /**
     * Register department for the colleague
     */
    @POST("colleagues/department")
    @Route(Route.Koala.DM80)
    Observable<ResponseBody> registerDepartmentV1(@Header("Authorization") String aKey,
                                             @Header("Department") String aDepartmentGuid,
                                             @Body RegisterDepartmentSentData aDepartment);

    /**
     * Register department for the colleague
     */
    @POST("v2/colleagues/department")
    @Route(Route.Koala.DM80)
    Observable<RegisterDepartmentDto> registerDepartmentV2(@Header("Authorization") String aKey,
                                                      @Header("Department") String aDepartmentGuid,
                                                      @Query("departmentName") String aOldDepartmentName,
                                                      @Body RegisterDepartmentSentData aDepartment);

    /**
     * Get messages
     */
    @GET("messages")
    @Route
    Observable<List<MessageDto>> getMessages(@Header("Authorization") String aKey,
                                         @Header("Department") String aDepartmentGuid,
                                         @Query("from") String aFromDate);

    /**
     * Report that message has been read
     */
    @GET("messages/{messageId}/ack")
    @Route
    Observable<ResponseBody> messageRead(@Header("Authorization") String aKey,
                                      @Header("Department") String aDepartmentGuid,
                                      @Path("messageId") String aMessageId);

    /**
     * Report to person relay
     */
    @POST("persons/{personId}/relay")
    @Route
    Observable<ResponseBody> postRelay(@Header("Authorization") String aKey,
                                     @Header("Department") String aDepartmentGuid,
                                     @Path("personId") String aPersonId,
                                     @Body RelaySentData aRelay);

    /**
     * Acknowledge person relay
     */
    @POST("relays/{relayId}/ack")
    @Route
    Observable<ResponseBody> relayAck(@Header("Authorization") String aKey,
                                  @Header("Department") String aDepartmentGuid,
                                  @Path("relayId") long aRelayId,
                                  @Body RelayAckSentData aRelayAck);

    /**
     * Get persons for the department
     */
    @GET("persons")
    @Route
    Observable<List<PersonDto>> getPersonInfoForDepartment(@Header("Authorization") String aKey,
                                                       @Header("Department") String aDepartmentGuid);

    /**
     * Get customer relay data
     */
    @GET("persons/{personId}/relay")
    @Route
    Observable<PerformerRelayDto> getRelay(@Header("Authorization") String aKey,
                                       @Header("Department") String aDepartmentGuid,
                                       @Path("personId") String aPersonId);

    /**
     * Get customer notes
     */
    @GET("persons/{personId}/notes")
    @Route
    Observable<List<NoteDto>> getCustomerNotes(@Header("Authorization") String aKey,
                                           @Header("Department") String aDepartmentGuid,
                                           @Path("personId") String aPersonId);

    /**
     * Starts activity call to dm80
     */
    @POST("activities/{instanceId}/start")
    @Route
    Observable<ResponseBody> startActivity(@Header("Authorization") String aKey,
                                      @Header("Department") String aDepartmentGuid,
                                      @Path("instanceId") String aInstanceId,
                                      @Body StartActivitySentData aStartActivitySentData);

    /**
     * Get assistance work types
     */
    @GET("parameters/assistance/worktypes")
    @Route
    Observable<LssWorkTypesListDto> getLssWorkTypes(@Header("Authorization") String aKey,
                                                @Header("Department") String aDepartmentGuid);

    /**
     * Start work call to dm80
     */
    @POST("work/start")
    @Route
    Observable<ResponseBody> startWork(@Header("Authorization") String aKey,
                                      @Header("Department") String aDepartmentGuid,
                                      @Body StartWorkSentData aWorkData);

    /**
     * Stop work call to dm80
     */
    @POST("work/end")
    @Route
    Observable<ResponseBody> stopWork(@Header("Authorization") String aKey,
                                 @Header("Department") String aDepartmentGuid,
                                 @Body StopWorkSentData aWorkData);

    /**
     * Get personnel schedule from dm80
     */
    @GET("schedules")
    @Route
    Observable<PersonnelSchedule> getSchedule(@Header("Authorization") String aKey,
                                         @Header("Department") String aDepartmentGuid);

    /**
     * Get a colleague's personnel schedule from dm80
     */
    @GET("schedules/personnel/{id}")
    @Route
    Observable<PersonnelSchedule> getColleagueSchedule(@Header("Authorization") String aKey,
                                                   @Header("Department") String aDepartmentGuid,
                                                   @Path("id") String aColleagueId,
                                                   @Query("from") String aDateFrom,
                                                   @Query("to") String aDateTo);

    /**
     * End activity at the patients home
     */
    @POST("activities/{instanceId}/done")
    @Route
    Observable<ResponseBody> endActivity(@Header("Authorization") String aKey,
                                    @Header("Department") String aDepartmentGuid,
                                    @Path("instanceId") String aInstanceId,
                                    @Body EndActivitySentData aEndActivitySentData);

    /**
     * Start at the patients home
     */
    @POST("visits/{visitId}/start")
    @Route
    Observable<ResponseBody> startVisit(@Header("Authorization") String aKey,
                                   @Header("Department") String aDepartmentGuid,
                                   @Path("visitId") String aVisitId,
                                   @Body StartVisitSentData aStartVisitSentData);

    /**
     * Start assistance
     */
    @POST("assistance/start")
    @Route
    Observable<ResponseBody> startAssistance(@Header("Authorization") String aKey,
                                        @Header("Department") String aDepartmentGuid,
                                        @Body StartAssistanceSentData aStartAssistanceSentData);

    /**
     * End assistance
     */
    @POST("assistance/done")
    @Route
    Observable<ResponseBody> endAssistance(@Header("Authorization") String aKey,
                                      @Header("Department") String aDepartmentGuid,
                                      @Body EndAssistanceSentData aEndAssistanceSentData);

    /**
     * Get camera stream info
     */
    @GET("/nightrest/camera/live")
    @Route
    Observable<StreamInfo> getStreamInfosForPerson(@Header("Authorization") String aKey,
                                               @Header("Department") String aDepartmentGuid,
                                               @Query("personId") String aPersonId,
                                               @Query("mac") String aMac,
                                               @Query("format") String aFormat,
                                               @Query("protocol") String aProtocol,
                                               @Query("audio") boolean aAudio,
                                               @Query("force") boolean aForce);

    /**
     * Get camera info
     */
    @GET("/nightrest/camera")
    @Route
    Observable<CameraInfoList> getCameraInfosForPerson(@Header("Authorization") String aKey,
                                                   @Header("Department") String aDepartmentGuid,
                                                   @Query("personId") String aPersonId,
                                                   @Query("fast") boolean aFast);

    /**
     * Close camera stream
     */
    @POST("/nightrest/camera/live/close")
    @Route
    Observable<StreamInfo> closeCamera(@Header("Authorization") String aKey,
                                   @Header("Department") String aDepartmentGuid,
                                   @Body CloseCameraSentData closeCameraSentData);

    /**
     * Get lock firmware from dm80
     */
    @GET("locks/firmware/{firmwareVersion}")
    @Route
    Observable<FirmwareVersionDto> getFirmware(@Header("Authorization") String aKey,
                                           @Header("Department") String aDepartmentGuid,
                                           @Path("firmwareVersion") String firmwareVersion);

    /**
     * Approve visits
     */
    @POST("visits/approve")
    @Route
    Observable<ApproveVisitReceivedData> approveVisits(@Header("Authorization") String aKey,
                                                   @Header("Department") String aDepartmentGuid,
                                                   @Body ApproveVisitSentData approveVisitSentData);

    /**
     * Get performing colleague's visits history
     */
    @GET("visits/history")
    @Route
    Observable<List<VisitReceivedData>> getVisitHistory(@Header("Authorization") String aKey,
                                                    @Header("Department") String aDepartmentGuid);

    /**
     * Get visits history for a colleague
     */
    @GET("visits/history/personnel/{id}")
    @Route
    Observable<List<VisitReceivedData>> getColleagueVisitHistory(@Header("Authorization") String aKey,
                                                             @Header("Department") String aDepartmentGuid,
                                                             @Path("id") String aColleagueId,
                                                             @Query("from") String aDateFrom,
                                                             @Query("to") String aDateTo);

    /**
     * End visit at the patients home
     */
    @POST("visits/{visitId}/done")
    @Route
    Observable<ResponseBody> endVisit(@Header("Authorization") String aKey,
                                 @Header("Department") String aDepartmentGuid,
                                 @Path("visitId") String visitId,
                                 @Body EndVisitSentData endVisitSentData);

    /**
     * update visit at the patients home
     */
    @POST("visits/{visitId}/edit")
    @Route
    Observable<UpdateVisitReceivedData> updateVisit(@Header("Authorization") String aKey,
                                                @Header("Department") String aDepartmentGuid,
                                                @Path("visitId") String visitId,
                                                @Body UpdateVisitSentData updateVisitSentData);

    /**
     * Reject visit at the patients home
     */
    @POST("visits/{visitId}/reject")
    @Route
    Observable<ResponseBody> rejectVisit(@Header("Authorization") String aKey,
                                    @Header("Department") String aDepartmentGuid,
                                    @Path("visitId") String visitId,
                                    @Body NonFinishedVisitSentData rejectCancelVisitSentData);

    /**
     * Cancel visit at the patients home
     */
    @POST("visits/{visitId}/cancel")
    @Route
    Observable<ResponseBody> cancelVisit(@Header("Authorization") String aKey,
                                    @Header("Department") String aDepartmentGuid,
                                    @Path("visitId") String visitId,
                                    @Body NonFinishedVisitSentData rejectCancelVisitSentData);

    /**
     * Reset a visit for the current colleague.
     */
    @POST("visits/{visitId}/reset")
    @Route
    Observable<ResponseBody> undoVisit(@Header("Authorization") String aKey,
                                  @Header("Department") String aDepartmentGuid,
                                  @Path("visitId") String visitId,
                                  @Body StartVisitSentData undoVisitSentData);

    /**
     * Registers an RFID for a person.
     */
    @POST("persons/{personId}/rfid")
    @Route
    Observable<ResponseBody> registerRfid(@Header("Authorization") String aKey,
                                     @Header("Department") String aDepartmentGuid,
                                     @Path("personId") String person,
                                     @Body RegisterRfidSentData registerRfidSentData);

    /**
     * Changes password for an existing DM80 user.
     */
    @POST("password/change")
    @Route
    Single<ChangePasswordReceivedData> changePassword(@Body ChangePasswordSentData changePasswordSentData);

    /**
     * Logout from dm80
     */
    @Route(Route.Koala.DM80)
    @GET("logout")
    Observable<ResponseBody> logout(@Header("Authorization") String aKey);

    /**
     * Login for administrators
     */
    @Route(Route.Koala.DM80)
    @POST("adminLogin")
    Observable<Response<LoginReceivedData>> adminLogin(@Body LoginSentData loginSentData);

    /**
     * Get Http request to receive colleagues list
     */
    @Route(Route.Koala.DM80)
    @GET("adminColleagues")
    Observable<List<ColleagueDto>> getAdminColleagues(@Header("Authorization") String aKey);

    /**
     * The only endpoint here with no Javadoc. Like dm80ping(), isExternal() and ping(), it sends
     * no Authorization header, so it can be called before login. The reply is converted straight
     * to an Integer by the converter registered on the Retrofit instance. The body must therefore
     * be a bare number; anything else fails the stream with a conversion error rather than
     * emitting a value.
     */
    @Route(Route.Koala.DM80)
    @GET("dm80apiversion")
    Observable<Integer> getDm80ApiVersion();
}
