/*
 * Stores one received alarm in Realm, built from a network AlarmDto plus an optional Person, a
 * device serial and the time the app accepted it. The constructor copies the DTO fields, fills in
 * fallbacks where data is missing, and starts every new alarm as Unhandled and AWAITING with no
 * presence verification. Status and State are stored as text and turned back into enums by their
 * getters, so each must be written through its setter before it is read. The remaining setters let
 * later handling steps record acknowledgement, presence, reason, actions and swipe state on the
 * same object.
 */
package se.dravavia.tesapp.data.models;

import android.text.TextUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmDto;

public class Alarm extends RealmObject {
    /**
     * Realm primary key, filled from the DTO's alarmId, so stored alarms are found and kept unique
     * by this value.
     */
    @PrimaryKey
    private String ID;
    private String Code;
    private String TypeDescription;
    private String Type;
    private Person person;
    private String SSN;
    private String Address;
    private Date TimeReceived;
    private Date TimeAcknowledged;
    private Date TimePresence;
    /**
     * Holds an AlarmState constant as text; only setState and getState should touch it, since
     * getState parses it back with valueOf.
     */
    private String State;
    private String PersonName;
    private String ReasonId;
    private String ReasonName;
    /**
     * Holds an AlarmStatus constant as text, written by setStatus and parsed back by getStatus.
     */
    private String Status;
    private String DepartmentName;
    /**
     * Copied from the DTO's currentStep on construction and changed later only through
     * setCurrentStep.
     */
    private int CurrentStep;

    /**
     * Defaults to "#FF0000" when the received alarm has no color
     */
    private String Color;
    /**
     * Defaults to 99 when the received alarm has no priority
     */
    private int Priority;
    /**
     * Voice alarm
     */
    private boolean VoiceAlarm;
    private boolean IPACS;
    private String CallbackNumber;
    private RealmList<Action> actions;
    private String PresenceVerification;
    private boolean RequiresPresence;
    private boolean RequiresAction;
    private boolean RequiresReason;

    private String AcknowledgeVerification;
    // Was the alarm swiped
    private boolean Swiped;

    private String VideoURL;
    private String ResponsePerson;
    // Internal field for time received in this app
    private long TimeReceivedInApp;
    /**
     * Copied from the DTO on construction; there is no setter, so it keeps that value for the life
     * of the object.
     */
    private long RevokeTimeout;

    /**
     * Taken from the dm80SerialNumber constructor argument, not from the DTO.
     */
    private String Dm80Uuid;

    private String AlarmText;

    public Alarm() {
    }

    /**
     * The argument person may be null; acceptTime is kept apart from the DTO timestamp so both the
     * sender's time and the app's time are recorded.
     */
    public Alarm(AlarmDto alarmDto,
                 Person person,
                 String dm80SerialNumber,
                 long acceptTime) {
        this.ID = alarmDto.alarmId;
        this.Code = alarmDto.alarmCode;

        this.Type = alarmDto.alarmType;
        this.TypeDescription = alarmDto.alarmTypeDescription;

        this.person = person;
        // With a person, the identity fields are copied from it; without one, CallbackNumber stays
        // null.
        if (person != null) {
            this.SSN = person.getSSN();
            this.PersonName = person.getName();
            this.CallbackNumber = person.getCallbackNumber();
        } else {
            // Uses the alarm code as the display name, so an alarm with code "A12" and no person
            // shows as "A12"; a null code becomes the text "null".
            this.PersonName = String.format("%s", Code);
            // An empty string rather than null marks that no person is linked.
            this.SSN = "";
        }

        // Both are set here so getStatus and getState can be called on any alarm built by this
        // constructor.
        setStatus(AlarmStatus.Unhandled);
        setState(AlarmState.AWAITING);
        TimeReceived = alarmDto.timestamp;

        // A missing priority becomes 99, so an alarm sent without one gets the value 99; a
        // priority of 5 is kept as 5.
        Priority = alarmDto.priority == null ? 99 : alarmDto.priority;
        // TextUtils.isEmpty treats both null and "" as missing, so either gives the red default.
        Color = TextUtils.isEmpty(alarmDto.color) ? "#FF0000" : alarmDto.color;
        VoiceAlarm = alarmDto.voiceAlarm;
        IPACS = alarmDto.ipacs;

        // Stored as the enum's text form, matching how the other verification field is kept as a
        // String.
        PresenceVerification = VerificationMethod.None.toString();

        RequiresReason = alarmDto.requiresReason;
        RequiresPresence = alarmDto.requiresPresence;
        RequiresAction = alarmDto.requiresAction;

        VideoURL = alarmDto.videoURL;
        ResponsePerson = alarmDto.responsePerson;

        TimeReceivedInApp = acceptTime;
        RevokeTimeout = alarmDto.revokeTimeout;
        Dm80Uuid = dm80SerialNumber;

        this.AlarmText = alarmDto.alarmText;
        this.CurrentStep = alarmDto.currentStep;
    }

    public String getAlarmText() {
        return AlarmText;
    }

    /**
     * Joins code and description with one space, e.g. "A12" and "Fall" give "A12 Fall"; a null
     * part appears as "null".
     */
    public String getCodeAndType() {
        return Code + " " + TypeDescription;
    }

    public String getDm80Uuid() {
        return Dm80Uuid;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    /**
     * Enum.valueOf throws NullPointerException if Status was never set, as on an object made with
     * the empty constructor, and IllegalArgumentException if the text matches no constant.
     */
    public AlarmStatus getStatus() {
        return AlarmStatus.valueOf(Status);
    }

    /**
     * getStatus reads this back with valueOf, so the stored text must be the constant's name.
     */
    public void setStatus(AlarmStatus status) {
        Status = status.toString();
    }

    public String getTypeDescription() {
        return TypeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        TypeDescription = typeDescription;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getSSN() {
        return SSN;
    }

    public void setSSN(String SSN) {
        this.SSN = SSN;
    }

    public Date getTimeReceived() {
        return TimeReceived;
    }

    public void setTimeReceived(Date timeReceived) {
        TimeReceived = timeReceived;
    }

    public Date getTimeAcknowledged() {
        return TimeAcknowledged;
    }

    public void setTimeAcknowledged(Date timeAcknowledged) {
        TimeAcknowledged = timeAcknowledged;
    }

    /**
     * Same rules as getStatus: a null or unknown State makes valueOf throw.
     */
    public AlarmState getState() {
        return AlarmState.valueOf(State);
    }

    public void setState(AlarmState state) {
        State = state.toString();
    }

    public Date getTimePresence() {
        return TimePresence;
    }

    public void setTimePresence(Date timePresence) {
        TimePresence = timePresence;
    }

    public String getPersonName() {
        return PersonName;
    }

    /**
     * Falls back to the code when the name is null or empty, e.g. a linked person with an empty
     * name yields the alarm code.
     */
    public String getPersonNameOrCode() {
        return TextUtils.isEmpty(PersonName) ? getCode() : PersonName;
    }

    public void setPersonName(String personName) {
        PersonName = personName;
    }

    public String getReasonId() {
        return ReasonId;
    }

    public void setReasonId(String reasonId) {
        ReasonId = reasonId;
    }

    /**
     * Returns the Realm list itself; it is null until setActions is called, since the constructor
     * does not fill it.
     */
    public RealmList<Action> getActions() {
        return actions;
    }

    public void setActions(RealmList<Action> actions) {
        this.actions = actions;
    }

    public String getColor() {
        return Color;
    }

    public void setColor(String color) {
        Color = color;
    }

    public int getPriority() {
        return Priority;
    }

    public void setPriority(int priority) {
        Priority = priority;
    }

    public boolean isIPACS() {
        return IPACS;
    }

    public void setIPACS(boolean IPACS) {
        this.IPACS = IPACS;
    }

    public boolean isVoiceAlarm() {
        return VoiceAlarm;
    }

    public void setVoiceAlarm(boolean voiceAlarm) {
        VoiceAlarm = voiceAlarm;
    }

    public String getCallbackNumber() {
        return CallbackNumber;
    }

    public void setCallbackNumber(String callbackNumber) {
        CallbackNumber = callbackNumber;
    }

    public String getPresenceVerification() {
        return PresenceVerification;
    }

    public void setPresenceVerification(String presenceVerification) {
        PresenceVerification = presenceVerification;
    }

    public String getReasonName() {
        return ReasonName;
    }

    public void setReasonName(String reasonName) {
        ReasonName = reasonName;
    }

    public boolean isRequiresPresence() {
        return RequiresPresence;
    }

    public void setRequiresPresence(boolean requiresPresence) {
        RequiresPresence = requiresPresence;
    }

    public boolean isRequiresAction() {
        return RequiresAction;
    }

    public void setRequiresAction(boolean requiresAction) {
        RequiresAction = requiresAction;
    }

    public boolean isRequiresReason() {
        return RequiresReason;
    }

    public void setRequiresReason(boolean requiresReason) {
        RequiresReason = requiresReason;
    }

    public void setAcknowledgeVerification(String acknowledgeVerification) {
        this.AcknowledgeVerification = acknowledgeVerification;
    }

    public String getAcknowledgeVerification() {
        return AcknowledgeVerification;
    }

    public boolean isSwiped() {
        return Swiped;
    }

    public void setSwiped(boolean swiped) {
        Swiped = swiped;
    }

    public String getVideoURL() {
        return VideoURL;
    }

    public void setVideoURL(String videoURL) {
        this.VideoURL = videoURL;
    }

    public String getResponsePerson() {
        return ResponsePerson;
    }

    public void setResponsePerson(String responsePerson) {
        this.ResponsePerson = responsePerson;
    }

    @Override
    public String toString() {
        // Status and State are printed as their stored text, so this works even when they are
        // unset, unlike getStatus and getState.
        return "Alarm{"
                + "ID='" + ID + '\''
                + ", Code='" + Code + '\''
                + ", Status='" + Status + '\''
                + ", Type='" + Type + '\''
                + ", TypeDescription='" + TypeDescription + '\''
                + ", person=" + person
                + ", SSN='" + SSN + '\''
                + ", Address='" + Address + '\''
                + ", TimeReceived=" + TimeReceived
                + ", TimeAcknowledged=" + TimeAcknowledged
                + ", TimePresence=" + TimePresence
                + ", State='" + State + '\''
                + ", PersonName='" + PersonName + '\''
                + ", ReasonId='" + ReasonId + '\''
                + ", ReasonName='" + ReasonName + '\''
                + ", Color='" + Color + '\''
                + ", Priority=" + Priority
                + ", IPACS=" + IPACS
                + ", VoiceAlarm=" + VoiceAlarm
                + ", CallbackNumber='" + CallbackNumber + '\''
                + ", actions=" + actions
                + ", PresenceVerification='" + PresenceVerification + '\''
                + ", RequiresPresence=" + RequiresPresence
                + ", RequiresAction=" + RequiresAction
                + ", RequiresReason=" + RequiresReason
                + ", AcknowledgeVerification='" + AcknowledgeVerification + '\''
                + ", Swiped=" + Swiped
                + ", VideoURL='" + VideoURL + '\''
                + ", ResponsePerson='" + ResponsePerson + '\''
                + ", TimeReceivedInApp=" + TimeReceivedInApp
                + ", RevokeTimeout=" + RevokeTimeout
                + ", Dm80Uuid='" + Dm80Uuid + '\''
                + ", AlarmText='" + AlarmText + '\''
                + ", CurrentStep='" + CurrentStep + '\''
                + '}';
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    /**
     * Set only by the constructor from acceptTime; the empty constructor leaves it at 0.
     */
    public long getTimeReceivedInApp() {
        return TimeReceivedInApp;
    }

    public long getRevokeTimeout() {
        return RevokeTimeout;
    }

    public String getDepartmentName() {
        return DepartmentName;
    }

    public void setDepartmentName(String departmentName) {
        DepartmentName = departmentName;
    }

    /**
     * Starts from the DTO's currentStep and can be moved on with setCurrentStep.
     */
    public int getCurrentStep() {
        return CurrentStep;
    }

    public void setCurrentStep(int currentStep) {
        CurrentStep = currentStep;
    }
}
