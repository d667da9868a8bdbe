package se.dravavia.tesapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.android.network.dtos.LockDto;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.data.models.Action;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.data.models.WorkShift;
import se.dravavia.tesapp.testing.LocalSession;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.PerformedActionReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ItemDto;

@RunWith(RobolectricTestRunner.class)
public class DataCleanerTest {

  private final ApplicationComponent app = TESApp.getComponent();
  /** The retention the session prefs give when the server names none (90000, taken as seconds): just past and just inside it. */
  private final long limit = System.currentTimeMillis() - 90_000_000L;
  private final Date old = new Date(limit - 60_000);
  private final Date recent = new Date(limit + 60_000);
  private final DataSaver saver = new DataSaver(app.getRealmFactory(), app.getNetworkManager());
  private DataManager data;

  @Test
  public void loggingOutDropsFinishedVisitsPastTheRetentionAndKeepsTheRestForTheNextLogin() {
    department(person("C1"));
    saver.saveVisits(List.of(visit("V-old", old, VisitStatusType.Done), visit("V-recent", recent, VisitStatusType.Done),
        visit("V-ongoing", old, VisitStatusType.Started)));

    app.getLoginService().destroySession();
    data.setSessionRealm("anna", "P1");

    assertNull(data.getVisit("V-old"));
    assertNotNull(data.getVisit("V-recent"));
    assertNotNull(data.getVisit("V-ongoing"));
    assertEquals(2, count(Action.class));
    assertNotNull(data.getPerson("C1"));
  }

  @Test
  public void aLongRetentionKeepsLastWeeksVisits() {
    department(person("C1"));
    Date weekAgo = new Date(System.currentTimeMillis() - 7 * 86_400_000L);
    saver.saveVisits(List.of(visit("V-week", weekAgo, VisitStatusType.Done)));

    data.exerciseCleanup(30 * 86_400); // 30 days, counted in seconds as exerciseCleanup does
    assertNotNull(data.getVisit("V-week"));
  }

  @Test
  public void alarmsAreKeptOnlyWhileRecentAndCompletedMonitoredOrAssigned() {
    department(person("C1"));
    alarm("old", old, AlarmStatus.Completed);
    alarm("completed", recent, AlarmStatus.Completed);
    alarm("monitored", recent, AlarmStatus.Monitored);
    alarm("assigned", recent, AlarmStatus.Assigned);
    alarm("unhandled", recent, AlarmStatus.Unhandled);
    alarm("revoked", recent, AlarmStatus.Revoked);

    cleanup();
    List<String> kept = new ArrayList<>();
    for (Alarm alarm : data.getAlarms()) {
      kept.add(alarm.getID());
    }
    assertEquals(List.of("completed", "monitored", "assigned"), kept);
  }

  @Test
  public void orphanPersonsAllLocksAndOldShiftsAndPresencesGoWhileLinkedAndOngoingOnesStay() {
    department(person("C1"), person("C2"));
    alarm("A1", recent, AlarmStatus.Assigned);
    LockInfo lock = new LockInfo();
    lock.setDeviceAddress("AA:BB:CC:00:00:01");
    lock.setBattStatus(LockDto.BatteryStatus.OK);
    data.saveNewLock(lock, data.getPerson("C2"));
    app.getRealmFactory().sessionTransaction(realm -> {
      realm.copyToRealm(shift(old, recent));
      realm.copyToRealm(shift(recent, recent));
      realm.copyToRealm(shift(old, null));
    });
    data.savePresence(presence(old));
    data.savePresence(presence(recent));

    cleanup();
    assertNotNull(data.getPerson("C1"));
    assertNull(data.getPerson("C2"));
    assertTrue(data.getAllLocks().isEmpty());
    assertEquals(2, data.getWorkshiftsSync().size());
    assertNotNull(data.getOngoingWorkshift());
    assertEquals(1, count(Presence.class));
  }

  @Test
  public void theDepartmentsListsAreDroppedWhateverTheirAge() {
    department();
    ItemDto fall = new ItemDto();
    fall.id = "R1";
    fall.name = "Fall";
    saver.saveListItems(List.of(fall), "ALARM_REASON");

    cleanup();
    assertNull(data.getDepartment("D1"));
    assertTrue(data.getTesList("ALARM_REASON").isEmpty());
  }

  private void department(Person... persons) {
    data = LocalSession.department("D1", new String[] {"Alarm", "ActionReg"}, persons);
  }

  private void cleanup() {
    data.exerciseCleanup(app.getLoginState().getTimeToStoreFinishedVisits());
  }

  private long count(Class<? extends io.realm.RealmModel> type) {
    try (Realm realm = app.getRealmFactory().getSessionRealm()) {
      return realm.where(type).count();
    }
  }

  private static Person person(String id) {
    Person person = new Person();
    person.setID(id);
    return person;
  }

  /** A visit of the history the server sends, with one performed action. */
  private static VisitReceivedData visit(String id, Date start, VisitStatusType status) {
    VisitReceivedData visit = new VisitReceivedData();
    visit.id = id;
    visit.personId = "C1";
    visit.departmentId = "D1";
    visit.actualStartTime = start;
    visit.status = status;
    PerformedActionReceivedData action = new PerformedActionReceivedData();
    action.serviceTypeID = "S1";
    visit.actions = List.of(action);
    return visit;
  }

  private void alarm(String id, Date received, AlarmStatus status) {
    AlarmDto dto = new AlarmDto();
    dto.alarmId = id;
    dto.timestamp = received;
    dto.revokeTimeout = 60;
    Alarm alarm = new Alarm(dto, data.getPerson("C1"), "dm80", received.getTime());
    alarm.setStatus(status);
    data.copyToRealmOrUpdate(alarm);
  }

  private static WorkShift shift(Date start, Date stop) {
    WorkShift shift = new WorkShift();
    shift.setStartDate(start);
    shift.setStopDate(stop);
    return shift;
  }

  private static Presence presence(Date stop) {
    Presence presence = new Presence();
    presence.setStartTime(new Date(stop.getTime() - 60_000));
    presence.setStopTime(stop);
    presence.setPresenceState(Presence.PRESENCE_STOP);
    return presence;
  }
}
