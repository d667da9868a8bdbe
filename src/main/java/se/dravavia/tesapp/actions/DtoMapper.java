/*
 * Converts REST transfer objects into Realm-backed app models, and converts app actions back into
 * ActionDtos for sending. The public methods build a model and hand nested lists to private
 * helpers; for example, toScheduleVisit reuses toPerson for its person and toScheduledServices for
 * its service list. A null nested list stays null rather than becoming an empty RealmList. Some
 * text fields become "" when missing, while others keep null. The class has no fields, so calls
 * never share state, except that applyVisitData writes into a Visit the caller passes in.
 */
package se.dravavia.tesapp.actions;

import android.text.TextUtils;

import io.realm.RealmList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import util.log.Logger;

import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.ChatMessage;
import se.dravavia.tesapp.data.models.CoWorkerInfo;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.LssPlannedShift;
import se.dravavia.tesapp.data.models.Message;
import se.dravavia.tesapp.data.models.NextPlannedVisitInfo;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.PersonnelActivity;
import se.dravavia.tesapp.data.models.Relative;
import se.dravavia.tesapp.data.models.ScheduleVisit;
import se.dravavia.tesapp.data.models.ScheduledService;
import se.dravavia.tesapp.data.models.ServiceId;
import se.dravavia.tesapp.data.models.TBDN;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.data.models.VisitStatusUtil;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.PerformedActionReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitReceivedData;
import se.dravavia.tesapp.tesrest.model.generaldata.ActionDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ActivityDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ChatMessageDto;
import se.dravavia.tesapp.tesrest.model.generaldata.CoWorkerDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ItemDto;
import se.dravavia.tesapp.tesrest.model.generaldata.LockDto;
import se.dravavia.tesapp.tesrest.model.generaldata.MessageDto;
import se.dravavia.tesapp.tesrest.model.generaldata.NextPlannedVisitDto;
import se.dravavia.tesapp.tesrest.model.generaldata.PersonDto;
import se.dravavia.tesapp.tesrest.model.generaldata.RelativeDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ScheduledServiceDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ShiftDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ShiftTypeDto;
import se.dravavia.tesapp.tesrest.model.generaldata.TBDNDto;
import se.dravavia.tesapp.tesrest.model.generaldata.VisitDto;

public final class DtoMapper {
    /**
     * firstName and lastName must be non-null because both are trimmed. The full name joins the
     * trimmed parts with one space, so " Anna " and "Berg " give "Anna Berg". Address, zip code,
     * city, door code and key info turn null into ""; the other strings are copied as they are,
     * null included.
     */
    public static Person toPerson(PersonDto personDto) {
        Person person = new Person();
        person.setID(personDto.id);
        person.setSSN(personDto.ssn);
        // The alarm code list is flattened into one comma-separated string by buildAlarmCodes.
        person.setAlarmCode(buildAlarmCodes(personDto));
        person.setName(personDto.firstName.trim() + " " + personDto.lastName.trim());
        person.setFirstName(personDto.firstName.trim());
        person.setLastName(personDto.lastName.trim());
        person.setPhoneNo(personDto.phoneNo);
        person.setMobilePhone(personDto.mobilePhone);
        person.setCallbackNumber(personDto.callbackNumber);
        person.setHealthInformation(personDto.healthInformation);
        person.setAddress(nullToEmpty(personDto.address));
        person.setZipCode(nullToEmpty(personDto.zipCode));
        person.setCity(nullToEmpty(personDto.city));
        person.setDoorCode(nullToEmpty(personDto.doorCode));
        person.setKeyInfo(nullToEmpty(personDto.keyInfo));
        person.setRouteDescription(personDto.routeDescription);
        person.setRFID(personDto.rfid);
        person.setHasNotes(personDto.hasNotes);
        person.setHasRelay(personDto.hasRelay);
        person.setInactive(personDto.isInactive);
        person.setHasCamera(personDto.hasCamera);
        // The flag is inverted, so showAllServices true stores showOnlyGrantedServices false.
        person.setShowOnlyGrantedServices(!personDto.showAllServices);
        // These helpers return null for a null list, so the person's relatives, granted services
        // or LSS schedule may be null rather than empty.
        person.setRelatives(toRelatives(personDto.relatives));
        person.setGrantedServices(toServiceIds(personDto.grantedServices));
        person.setRFIDSecond(personDto.rfid2);
        person.setLssSchedule(toLssPlannedShifts(personDto.lssSchedule));
        return person;
    }

    /**
     * Builds one Relative per entry in input order; an empty input gives an empty RealmList, and a
     * null input gives null.
     */
    private static RealmList<Relative> toRelatives(List<RelativeDto> relativeDtos) {
        if (relativeDtos == null) {
            return null;
        }

        RealmList<Relative> relatives = new RealmList<>();

        for (RelativeDto relativeDto : relativeDtos) {
            Relative relative = new Relative();
            relative.setName(relativeDto.name);
            relative.setDesc(relativeDto.desc);
            relative.setPhone(relativeDto.phone);
            relative.setMobile(relativeDto.mobile);
            relatives.add(relative);
        }

        return relatives;
    }

    /**
     * Wraps each string in a ServiceId in input order; duplicate strings are kept as separate
     * entries.
     */
    private static RealmList<ServiceId> toServiceIds(List<String> serviceIds) {
        if (serviceIds == null) {
            return null;
        }

        RealmList<ServiceId> serviceIdList = new RealmList<>();
        for (String serviceId : serviceIds) {
            serviceIdList.add(new ServiceId(serviceId));
        }

        return serviceIdList;
    }

    /**
     * Flattens the nested input, so each ShiftDto under each ShiftTypeDto becomes one
     * LssPlannedShift tagged with its parent's type. Two types with 2 and 3 shifts give up to 5
     * entries. Each type's shifts list must be non-null.
     */
    private static RealmList<LssPlannedShift> toLssPlannedShifts(List<ShiftTypeDto> lssPlannedShiftDtos) {
        if (lssPlannedShiftDtos == null) {
            return null;
        }

        RealmList<LssPlannedShift> lssPlannedShifts = new RealmList<>();
        for (ShiftTypeDto shiftTypeDto : lssPlannedShiftDtos) {
            for (ShiftDto shiftDto : shiftTypeDto.shifts) {
                try {
                    String shiftType = shiftTypeDto.type;
                    LssPlannedShift lssPlannedShift = new LssPlannedShift();
                    // A new formatter is built for each shift, so no SimpleDateFormat instance is
                    // shared between calls.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                    lssPlannedShift.setFrom(format.parse(shiftDto.from));
                    lssPlannedShift.setTo(format.parse(shiftDto.to));
                    lssPlannedShift.setType(shiftType);
                    lssPlannedShifts.add(lssPlannedShift);
                } catch (ParseException e) {
                    Logger.d(e, "Could not add LssPlannedShift because of incorrect date format");
                }
            }
        }

        return lssPlannedShifts;
    }

    /**
     * Returns "" for a null or empty list. Each code is appended with ", " and the final separator
     * is cut off, so ["12", "34"] becomes "12, 34, " and then "12, 34".
     */
    private static String buildAlarmCodes(PersonDto personDto) {
        StringBuilder stringBuilder = new StringBuilder();
        if (personDto.alarmCodes != null) {
            for (String alarmCode : personDto.alarmCodes) {
                stringBuilder.append(alarmCode).append(", ");
            }

            // Drop the trailing separator
            if (stringBuilder.length() > 0) {
                stringBuilder.setLength(stringBuilder.length() - ", ".length());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Picks the first non-empty value in this order: the lock's own location, then the first
     * person's address, then "". The persons list must be non-null.
     */
    private static String resolveLockLocation(LockDto lockDto, List<Person> persons) {
        if (!TextUtils.isEmpty(lockDto.location)) {
            return lockDto.location;
        } else if (!persons.isEmpty()) {
            String address = persons.get(0).getAddress();
            if (!TextUtils.isEmpty(address)) {
                return address;
            }
        }
        return "";
    }

    /**
     * deviceAddress and battStatus must be non-null, because one is upper-cased and the other is
     * converted by name. The recommended firmware version is chosen by lock kind. A lock that is
     * neither an ACE lock nor a BT lock keeps whatever default LockInfo has for that field.
     */
    public static LockInfo toLockInfo(LockDto lockDto,
                                      String latestAceFirmwareVersion,
                                      String latestBtFirmwareVersion,
                                      RealmList<Person> persons, Department department) {
        LockInfo lockInfo = new LockInfo();
        lockInfo.setDeviceAddress(lockDto.deviceAddress.toUpperCase());
        lockInfo.setSerialNumber(lockDto.serialNumber);
        lockInfo.setDeviceName(nullToEmpty(lockDto.deviceName));
        lockInfo.setDeviceType(lockDto.deviceType);
        lockInfo.setDescription(nullToEmpty(lockDto.description));
        lockInfo.setLocation(resolveLockLocation(lockDto, persons));
        // Converts the battery status between two enum types by constant name. A name that is
        // missing from the target enum makes valueOf throw IllegalArgumentException.
        lockInfo.setBattStatus(se.dravavia.android.network.dtos.LockDto.BatteryStatus.valueOf(lockDto.battStatus.toString()));
        lockInfo.setBattLevel(lockDto.battLevel);
        lockInfo.setBattLowLevel(lockDto.battLowLevel);
        // A missing TBDN stays null, because toTbdn would fail on a null DTO.
        lockInfo.setTBDN(lockDto.tbdn != null ? toTbdn(lockDto.tbdn) : null);
        lockInfo.setInstallationType(lockDto.installationType);
        lockInfo.setInstalledFirmwareVersion(nullToEmpty(lockDto.firmwareVersion));
        lockInfo.setDepartment(department);
        lockInfo.setPersons(persons);

        if (lockDto.isAceLock()) {
            lockInfo.setRecommendedFirmwareVersion(nullToEmpty(latestAceFirmwareVersion));
        } else if (lockDto.isBtLock()) {
            lockInfo.setRecommendedFirmwareVersion(nullToEmpty(latestBtFirmwareVersion));
        }

        return lockInfo;
    }

    /**
     * The address must be non-null and is stored upper-cased, in the same way as the lock's device
     * address.
     */
    public static TBDN toTbdn(TBDNDto tbdnDto) {
        TBDN tbdn = new TBDN();
        tbdn.setKey(tbdnDto.tbdnk);
        tbdn.setAddress(tbdnDto.address.toUpperCase());
        tbdn.setValidFromSeconds(tbdnDto.validFromSeconds);
        tbdn.setValidUntilSeconds(tbdnDto.validUntilSeconds);
        return tbdn;
    }

    /**
     * The parameter's type comes from the caller's name argument, not from the item; the item's
     * name becomes the parameter's text.
     */
    public static Parameter toParameter(ItemDto itemDto, String name) {
        Parameter parameter = new Parameter();
        parameter.setId(itemDto.id);
        parameter.setText(itemDto.name);
        parameter.setType(name);

        return parameter;
    }

    public static PersonnelActivity toPersonnelActivity(ActivityDto personnelActivityDto) {
        PersonnelActivity personnelActivity = new PersonnelActivity();
        personnelActivity.setActivityName(personnelActivityDto.name);
        personnelActivity.setDescription(personnelActivityDto.description);
        personnelActivity.setStartDateTime(personnelActivityDto.startTime);
        personnelActivity.setDuration(personnelActivityDto.duration);
        personnelActivity.setTravelMode(personnelActivityDto.travelMode);
        personnelActivity.setActivityID(personnelActivityDto.id);
        personnelActivity.setInstanceID(personnelActivityDto.instanceID);
        personnelActivity.setInfo(personnelActivityDto.info);
        return personnelActivity;
    }

    /**
     * visitDto.person must be non-null and carry non-null first and last names, because it goes
     * through toPerson. A missing next planned visit or co-worker maps to null, and a null service
     * list stays null.
     */
    public static ScheduleVisit toScheduleVisit(VisitDto visitDto) {
        ScheduleVisit scheduleVisit = new ScheduleVisit();
        scheduleVisit.setPerson(toPerson(visitDto.person));
        scheduleVisit.setVisitName(visitDto.visitName);
        scheduleVisit.setDepartmentId(visitDto.departmentGuid);
        scheduleVisit.setDescription(visitDto.description);
        scheduleVisit.setStartDateTime(visitDto.startDateTime);
        scheduleVisit.setDuration(visitDto.duration);
        scheduleVisit.setVisitID(visitDto.visitID);
        scheduleVisit.setNote(visitDto.note);
        scheduleVisit.setTravelMode(visitDto.travelMode);
        scheduleVisit.setNextPlannedVisit(visitDto.nextPlannedVisit != null ? toNextPlannedVisitInfo(visitDto.nextPlannedVisit) : null);
        scheduleVisit.setCoWorker(visitDto.coWorker != null ? toCoWorkerInfo(visitDto.coWorker) : null);
        scheduleVisit.setScheduledServiceList(toScheduledServices(visitDto.serviceList));
        scheduleVisit.setInactive(visitDto.personInactive);
        scheduleVisit.setStatus(visitDto.status);
        return scheduleVisit;
    }

    private static NextPlannedVisitInfo toNextPlannedVisitInfo(NextPlannedVisitDto nextPlannedVisitDto) {
        NextPlannedVisitInfo nextPlannedVisitInfo = new NextPlannedVisitInfo();
        nextPlannedVisitInfo.setDateTime(nextPlannedVisitDto.dateTime);
        nextPlannedVisitInfo.setVisitName(nextPlannedVisitDto.visitName);
        nextPlannedVisitInfo.setPersonnel(nextPlannedVisitDto.personnel);
        return nextPlannedVisitInfo;
    }

    private static CoWorkerInfo toCoWorkerInfo(CoWorkerDto coWorkerDto) {
        CoWorkerInfo coWorkerInfo = new CoWorkerInfo();
        coWorkerInfo.setDateTime(coWorkerDto.dateTime);
        coWorkerInfo.setPersonnel(coWorkerDto.personnel);
        coWorkerInfo.setPhone(coWorkerDto.phone);
        coWorkerInfo.setMainVisit(coWorkerDto.mainVisit);
        return coWorkerInfo;
    }

    /**
     * Maps each DTO through toScheduledService, keeping input order; a null list returns null.
     */
    private static RealmList<ScheduledService> toScheduledServices(List<ScheduledServiceDto> scheduledServiceDtoList) {
        if (scheduledServiceDtoList == null) {
            return null;
        }

        RealmList<ScheduledService> scheduledServices = new RealmList<>();
        for (ScheduledServiceDto serviceDto : scheduledServiceDtoList) {
            scheduledServices.add(toScheduledService(serviceDto));
        }
        return scheduledServices;
    }

    private static ScheduledService toScheduledService(ScheduledServiceDto serviceDto) {
        ScheduledService scheduledService = new ScheduledService();
        scheduledService.setType(serviceDto.type);
        scheduledService.setSubType(serviceDto.subType);
        scheduledService.setServiceID(serviceDto.serviceID);
        scheduledService.setServiceName(serviceDto.serviceName);
        scheduledService.setAutoJournal(serviceDto.autoJournal);
        // A missing item count is stored as 0.
        scheduledService.setItemCount(serviceDto.itemCount == null ? 0 : serviceDto.itemCount);
        return scheduledService;
    }

    public static Message toMessage(MessageDto receivedMessage) {
        Message message = new Message();
        message.setId(receivedMessage.guid);
        message.setRead(receivedMessage.read);
        message.setSentDate(receivedMessage.date);
        message.setFrom(receivedMessage.from);
        message.setSubject(receivedMessage.subject);
        message.setBody(receivedMessage.body);
        message.setAttachmentId(receivedMessage.attachmentId);
        message.setAttachmentType(receivedMessage.attachmentType);

        return message;
    }

    /**
     * Returns a new LinkedList in the same order as the input; an empty input gives an empty list.
     */
    public static List<ActionDto> toActionDtos(List<Action> actions) {
        List<ActionDto> actionDtos = new LinkedList<>();
        for (Action action : actions) {
            actionDtos.add(toActionDto(action));
        }

        return actionDtos;
    }

    /**
     * The service ID, done flag and exception ID are always copied.
     */
    private static ActionDto toActionDto(Action action) {
        ActionDto actionDto = new ActionDto();
        actionDto.serviceTypeID = action.getServiceID();
        actionDto.done = action.isDone();
        actionDto.exceptionID = action.getExceptionID();

        // Count and time are sent only when the exception ID is null or empty and the action was
        // selected manually. Each value is also sent only when it is positive; otherwise the DTO
        // field keeps its default. For example, count 3 and time 0 set only count to 3.
        if (TextUtils.isEmpty(actionDto.exceptionID) && action.isManualSelection()) {
            if (action.getCount() > 0) {
                actionDto.count = action.getCount();
            }

            if (action.getTime() > 0) {
                actionDto.time = action.getTime();
            }
        }

        return actionDto;
    }

    /**
     * Writes into the visit passed in and returns that same instance. The given actions are copied
     * into a new RealmList that replaces the visit's action list. The done flag is derived from
     * the status through VisitStatusUtil, the planned flag is always cleared, and the DTO's locked
     * flag becomes the visit's attested flag.
     */
    public static Visit applyVisitData(VisitReceivedData visitDto, Visit visit, List<Action> actions) throws ParseException {
        RealmList<Action> actionList = new RealmList<>();
        actionList.addAll(actions);

        visit.setActions(actionList);
        visit.setEndDate(visitDto.actualStopTime);
        visit.setExceptionId(visitDto.exceptionId);
        visit.setExceptionReason(visitDto.exceptionText);
        visit.setDone(VisitStatusUtil.getDoneFromStatus(visitDto.status));
        visit.setStatus(visitDto.status);
        visit.setIsPlanned(false);
        visit.setName(visitDto.name);
        visit.setStartDate(visitDto.actualStartTime);
        visit.setApproved(visitDto.approved);
        visit.setAttested(visitDto.locked);
        visit.setDepartment(visitDto.departmentId);

        return visit;
    }

    /**
     * Returns a new ArrayList with one Action per input entry, in input order.
     */
    public static List<Action> toActions(List<PerformedActionReceivedData> performedActionDataList) {
        List<Action> actions = new ArrayList<>();
        for (PerformedActionReceivedData actionDto : performedActionDataList) {
            actions.add(toAction(actionDto));
        }

        return actions;
    }

    /**
     * Time selection is turned on exactly when the count is 0. The done flag ends up as
     * actionDto.done, because that setter runs last.
     */
    private static Action toAction(PerformedActionReceivedData actionDto) {
        Action action = new Action();
        action.setActionID(actionDto.actionID);
        action.setName(actionDto.serviceTypeName);
        action.setCount(actionDto.count);
        action.setDone(true);
        action.setPlanned(false);
        action.setServiceID(actionDto.serviceTypeID);
        action.setTime(actionDto.time);
        action.setTimeSelection(actionDto.count == 0);
        action.setDone(actionDto.done);
        return action;
    }

    public static ChatMessage toChatMessage(ChatMessageDto chatMessageDto) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setFromPersonnelId(chatMessageDto.fromPersonnelId);
        chatMessage.setToPersonnelId(chatMessageDto.toPersonnelId);
        chatMessage.setMessageBody(chatMessageDto.messageBody);
        chatMessage.setId(chatMessageDto.id);
        chatMessage.setSequenceNumber(chatMessageDto.sequenceNumber);
        chatMessage.setTime(chatMessageDto.time);
        chatMessage.setSeen(chatMessageDto.seen);
        return chatMessage;
    }

    /**
     * Used for the fields that must never hold null; any non-null string, "" included, is returned
     * unchanged.
     */
    private static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }
}
