/*
 * Writes data received from the server into Realm: visits, services, list items, personnel
 * schedules, work types, firmware versions, colleagues and chat messages. Every method but the
 * firmware one writes to the session Realm, either through sessionTransaction or by opening the
 * Realm and running its own transaction. Several methods first delete or prune rows (all
 * colleagues, certain visits and activities), so a call replaces the stored set rather than
 * merging into it. Saving chat messages also recounts unseen messages per sender, stores changed
 * counts and passes the matching colleagues to the NotificationHelper.
 */
package se.dravavia.tesapp.actions;

import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.log.Logger;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.ChatMessage;
import se.dravavia.tesapp.data.models.ChatMessageUnseen;
import se.dravavia.tesapp.data.models.ColleagueInfo;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.data.models.FirmwareVersion;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.PersonnelInfo;
import se.dravavia.tesapp.data.models.ScheduleVisit;
import se.dravavia.tesapp.data.models.Service;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.data.realm.RealmFactory;
import se.dravavia.tesapp.managers.NotificationHelper;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.personnelschedule.PersonnelSchedule;
import se.dravavia.tesapp.tesrest.model.actiondata.services.ServiceDto;
import se.dravavia.tesapp.tesrest.model.actiondata.services.ServicesReceivedData;
import se.dravavia.tesapp.tesrest.model.generaldata.ActivityDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ChatMessageDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ColleagueDto;
import se.dravavia.tesapp.tesrest.model.generaldata.FirmwareVersionDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ItemDto;
import se.dravavia.tesapp.tesrest.model.generaldata.LssWorkTypeDto;
import se.dravavia.tesapp.tesrest.model.generaldata.LssWorkTypesListDto;
import se.dravavia.tesapp.tesrest.model.generaldata.VisitDto;

public final class DataSaver {

    /**
     * Source of the session and app Realms that every save method writes to.
     */
    public final RealmFactory realmFactory;
    /**
     * Used only by writeChatMessages, to report colleagues whose unseen message count changed.
     */
    private final NotificationHelper colleagueManager;

    public DataSaver(RealmFactory realmFactory, NotificationHelper colleagueManager) {
        this.realmFactory = realmFactory;
        this.colleagueManager = colleagueManager;
    }

    /**
     * Rebuilds stored visits from the list in one transaction; the finally block commits what was
     * written and closes the Realm even if an unchecked exception escapes the loop.
     */
    public final void saveVisits(List<VisitReceivedData> visitsList) {
        Realm realm = realmFactory.getSessionRealm();
        try {
            realm.beginTransaction();
            // Pruning runs inside the same transaction as the re-insert, so both are committed
            // together.
            DataManager.removeNotOngoingVisits(realm);
            for (VisitReceivedData visitDto : visitsList) {
                try {
                    Visit visit = realm.where(Visit.class).equalTo("ID", visitDto.id).findFirst();
                    // Leave visits that are currently ongoing untouched
                    if (visit != null && !visit.isVisitStopped() && visit.isVisitStarted()) {
                        continue;
                    }
                    // A visit is saved only if its person is already stored, so persons must be
                    // saved before visits.
                    Person person = realm.where(Person.class).equalTo("ID", visitDto.personId).findFirst();
                    if(person == null) {
                        Logger.e("Could not get person info for personId=%s", visitDto.personId);
                        continue;
                    }
                    // Upserting a fresh Visit keyed by the DTO id yields a managed visit; the
                    // person link and department are set on it before the DTO data is applied.
                    Visit newVisit = realm.copyToRealmOrUpdate(new Visit(visitDto.id));
                    newVisit.getPersons().add(person);
                    newVisit.setDepartment(visitDto.departmentId);
                    realm.copyToRealm(DtoMapper.applyVisitData(visitDto, newVisit, realm.copyToRealm(DtoMapper.toActions(visitDto.actions))));
                } catch (ParseException e) {
                    Logger.d(e, "Something went wrong when saving visit");
                } catch(RealmPrimaryKeyConstraintException e) {
                    // Thrown by copyToRealm when an object with the same primary key already
                    // exists; the visit is skipped and the loop continues.
                    Logger.log(e, "Value with same primary key exists, skipping this value");
                }
            }
        } finally {
            realm.commitTransaction();
            realm.close();
        }
    }

    /**
     * Matches on the lowercase "id" field and returns null when no department has that id.
     */
    static Department findDepartment(Realm realm, String departmentId) {
        return realm.where(Department.class).equalTo("id", departmentId).findFirst();
    }

    /**
     * Upserts one Service per DTO by id; nothing is deleted, so services missing from the list
     * remain stored.
     */
    public final void saveServices(ServicesReceivedData services) {
        realmFactory.sessionTransaction(realm -> {
            for(ServiceDto serviceDto: services.services) {
                Service service = new Service();
                service.setId(serviceDto.id);
                service.setAutoJournal(serviceDto.autoJournal);
                service.setText(serviceDto.name);
                service.setType(serviceDto.type);
                service.setSubType(serviceDto.subType);
                service.setFixedTime(serviceDto.fixedTime);
                service.setItemCount(serviceDto.itemCount == null ? 0 : serviceDto.itemCount);
                // Only the text before the first of , ; . : or * is kept. For example, "30:15" gives
                // 30 and "45.5" gives 45. A null or empty default time becomes 0.
                String defaultTime = serviceDto.defaultTime;
                if(!TextUtils.isEmpty(defaultTime)) {
                    // With limit -1, a leading delimiter gives an empty first part, so ".5"
                    // becomes "" and is stored as 0.
                    defaultTime = defaultTime.split("[,;.:\\*]", -1)[0];
                }
                // Text that is still not a whole number, such as "abc", makes parseInt throw
                // NumberFormatException, which escapes the transaction lambda.
                service.setDefaultTime(TextUtils.isEmpty(defaultTime) ? 0 : Integer.parseInt(defaultTime));
                realm.copyToRealmOrUpdate(service);
            }
        });
    }

    /**
     * Upserts each item as a Parameter mapped together with the visit id; existing parameters not
     * in the list are kept.
     */
    public final void saveListItems(List<ItemDto> responseBody, String visitId) {
        Realm realm = realmFactory.getSessionRealm();
        realm.beginTransaction();
        for(ItemDto itemDto: responseBody) {
            Parameter itemParam = DtoMapper.toParameter(itemDto, visitId);
            realm.copyToRealmOrUpdate(itemParam);
        }
        realm.commitTransaction();
        realm.close();
    }

    public final void savePersonnelSchedule(PersonnelSchedule schedule) {
        realmFactory.sessionTransaction(realm -> {
        // PersonnelInfo is keyed by the start time in milliseconds, so a schedule with the same
        // start time overwrites the earlier record; it is written only when both times are
        // present.
        if(schedule.workStartTime != null && schedule.workStopTime != null) {
            PersonnelInfo info = new PersonnelInfo();
            info.setId(schedule.workStartTime.getTime());
            info.setWorkStart(schedule.workStartTime);
            info.setWorkStop(schedule.workStopTime);
            realm.copyToRealmOrUpdate(info);
        }

        // Removal runs before activities and visits are re-added, inside the same transaction.
        DataManager.removeUnstartedPersonnelActivities(realm);
        DataManager.removeUnstartedPlannedVisits(realm);

        if (schedule.activities != null) {
            for (ActivityDto activityDto : schedule.activities) {
                realm.copyToRealmOrUpdate(DtoMapper.toPersonnelActivity(activityDto));
            }
        }

        if (schedule.visits != null) {
            for (VisitDto visitDto : schedule.visits) {

                ScheduleVisit scheduledVisit = DtoMapper.toScheduleVisit(visitDto);

                // The inactive flag is read from the incoming person before it may be replaced by
                // the stored one below.
                boolean isInactive = scheduledVisit.getPerson().isInactive();
                Department department = findDepartment(realm, scheduledVisit.getDepartmentId());
                Person person = realm.where(Person.class).equalTo("ID", scheduledVisit.getPerson().getID()).findFirst();
                // A stored person is reused and gets the incoming inactive flag; otherwise the
                // incoming person is kept and linked to its locks.
                if (person != null) {
                    scheduledVisit.setPerson(person);
                    person.setInactive(isInactive);
                } else {
                    if (scheduledVisit.getPerson() != null && scheduledVisit.getPerson().getLocks() != null) {
                        for(LockInfo lockInfo: scheduledVisit.getPerson().getLocks()) {
                            // Locks are matched by device address: a stored lock gains the person,
                            // while a new lock is first set as its TBDN's lock and then gains the
                            // person.
                            LockInfo existingLockInfo = realm.where(LockInfo.class).equalTo("DeviceAddress", lockInfo.getDeviceAddress()).findFirst();
                            if(existingLockInfo != null) {
                                existingLockInfo.getPersons().add(scheduledVisit.getPerson());
                            } else {
                                lockInfo.getTBDN().setLock(lockInfo);
                                lockInfo.getPersons().add(scheduledVisit.getPerson());
                            }
                        }
                    }
                }

                // Keeps the department's inactive list in step with the flag: an inactive person
                // is added once, guarded by contains so no duplicate appears, and an active person
                // is removed.
                if (department != null) {
                    if(isInactive) {
                        if (!department.getInactives().contains(scheduledVisit.getPerson())) {
                            department.getInactives().add(scheduledVisit.getPerson());
                        }
                    } else {
                        department.getInactives().remove(scheduledVisit.getPerson());
                    }
                }
                realm.copyToRealmOrUpdate(scheduledVisit);
            }
        }
        });
    }

    /**
     * Stores each work type as a Parameter of type "WORKTYPELIST", with its equivalent value
     * converted to a string.
     */
    public final void saveLssWorkTypes(LssWorkTypesListDto lssWorkTypes) {
        Realm realm = realmFactory.getSessionRealm();
        realm.beginTransaction();
        for(LssWorkTypeDto lssWorkTypeDto: lssWorkTypes.lssWorkTypes) {
            Parameter parameter = new Parameter();
            parameter.setId(lssWorkTypeDto.id);
            parameter.setText(lssWorkTypeDto.name);
            parameter.setValue(String.valueOf(lssWorkTypeDto.equivalentValue));
            parameter.setType("WORKTYPELIST");
            realm.copyToRealmOrUpdate(parameter);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Unlike the other saves, this writes to the app Realm through appTransaction.
     */
    public final void saveFirmwareVersion(final FirmwareVersionDto firmwareVersionDto) {
        realmFactory.appTransaction(realm -> writeFirmwareVersion(firmwareVersionDto, realm));
    }

    private static void writeFirmwareVersion(FirmwareVersionDto firmwareVersionDto, Realm realm) {
        FirmwareVersion firmwareVersion = new FirmwareVersion();
        // The checksum arrives as text; a value that is not a whole number makes parseInt throw
        // NumberFormatException.
        firmwareVersion.setChecksum(Integer.parseInt(firmwareVersionDto.checksum));
        firmwareVersion.setData(firmwareVersionDto.data);
        firmwareVersion.setDataLength(firmwareVersionDto.dataLength);
        firmwareVersion.setDecodedDataLength(firmwareVersionDto.decodedDataLength);
        firmwareVersion.setVersion(firmwareVersionDto.version);
        realm.copyToRealmOrUpdate(firmwareVersion);
    }

    public final void saveColleagues(final List<ColleagueDto> colleagues) {
        realmFactory.sessionTransaction(realm -> writeColleagues(colleagues, realm));
    }

    private static void writeColleagues(List<ColleagueDto> colleagues, Realm realm) {
        // All colleagues are deleted first, so the stored set matches the list exactly and an
        // empty list clears it.
        realm.delete(ColleagueInfo.class);
        for(ColleagueDto dto: colleagues) {
            ColleagueInfo item = new ColleagueInfo();
            item.setPersonnelCode(dto.personnelCode);
            item.setName(dto.name);
            item.setPhone(dto.phone);
            item.setPresence(dto.presence);
            item.setPresenceTime(dto.presenceTime);
            // Map the server's state codes to local ones; unknown codes become 2
            int state = 2;
            switch (dto.state) {
                case 1:
                    state = 0;
                    break;
                case 2:
                    state = 1;
                    break;
                case 3:
                    state = 3;
                    break;
            }
            item.setState(state);
            item.setDepartmentUuid(dto.departmentUuid);
            item.setDepartmentName(dto.departmentName);

            realm.copyToRealmOrUpdate(item);
        }
    }

    /**
     * Messages are upserted, unseen counts per sender are refreshed, and colleagues whose count
     * changed are notified, all in one session transaction.
     */
    public final void saveChatMessages(final List<ChatMessageDto> messages, final String alarmDeviceId) {
        realmFactory.sessionTransaction(realm -> writeChatMessages(messages, alarmDeviceId, realm));
    }

    private void writeChatMessages( List<ChatMessageDto> messages,  String alarmDeviceId, Realm realm) {
        // Messages with Id 0 are deleted before the new ones are upserted.
        realm.where(ChatMessage.class).equalTo("Id", 0).findAll().deleteAllFromRealm();

        for(ChatMessageDto cmsg: messages) {
            ChatMessage cm = DtoMapper.toChatMessage(cmsg);
            realm.copyToRealmOrUpdate(cm);
        }
        // Count unseen messages per sender
        RealmResults<ChatMessage> msges = realm.where(ChatMessage.class)
                .notEqualTo("FromPersonnelId", alarmDeviceId).equalTo("Seen", false)
                .findAll();
        // For example, three unseen messages from "A" and one from "B" give {A=3, B=1}; messages
        // sent from alarmDeviceId are left out by the query.
        HashMap<String, Integer> countMap = new HashMap<>();

        for(ChatMessage cMsg: msges) {
            Integer count = countMap.get(cMsg.getFromPersonnelId());
            if(count == null) {
                countMap.put(cMsg.getFromPersonnelId(), 1);
            } else {
                countMap.put(cMsg.getFromPersonnelId(), count + 1);
            }
        }
        Map<String, Integer> unseenValues = new HashMap<>();
        for(String key: countMap.keySet()) {
            ChatMessageUnseen count = realm.where(ChatMessageUnseen.class).equalTo("FromPersonnelId", key).findFirst();
            Integer integer = countMap.get(key);
            // Only new or changed counts are written and reported: a stored 3 against a new 3 is
            // left alone, while a new 4 is stored and reported. A sender with no unseen messages
            // left has no key here, so its stored count is not touched.
            if(count == null || count.getCount() != integer) {
                realm.copyToRealmOrUpdate(new ChatMessageUnseen(key, integer));
                unseenValues.put(key, integer);
            }
        }

        if(!unseenValues.isEmpty()) {
            // The notification is skipped when no count changed.
            colleagueManager.notifyColleagues(findColleagues(realm, unseenValues));
        }
    }

    /**
     * Looks up each sender by PersonnelCode and skips any sender with no stored colleague; the
     * order follows the HashMap's iteration.
     */
    private static List<ColleagueInfo> findColleagues(Realm realm, Map<String, Integer> unseenValues) {
        List<ColleagueInfo> out = new ArrayList<>();
        for(String key: unseenValues.keySet()) {
            ColleagueInfo colleagueInfo = realm.where(ColleagueInfo.class).equalTo("PersonnelCode", key).findFirst();
            if(colleagueInfo != null) {
                out.add(colleagueInfo);
            }
        }
        return out;
    }

}
