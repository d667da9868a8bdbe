package se.dravavia.tesapp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.data.models.AlarmForward;
import se.dravavia.tesapp.data.models.AlarmState;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.testing.LocalSession;
import se.dravavia.tesapp.testing.TestApp;
import se.dravavia.tesapp.tesrest.model.actiondata.services.ServiceDto;
import se.dravavia.tesapp.tesrest.model.actiondata.services.ServicesReceivedData;
import se.dravavia.tesapp.tesrest.model.generaldata.AlarmDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ColleagueDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ItemDto;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmWorkflowTest {

  private final ApplicationComponent app = TESApp.getComponent();
  private DataManager data;
  private AlarmWorkflow workflow;
  private DataSaver saver;

  @Test
  public void anAlarmIsAcceptedAttendedGivenAReasonAndAcknowledged() throws Exception {
    StandinServer server = TestApp.server(TestApp.SAMPLE_DATA);
    try {
      TestApp.login("anna", "anna123", "D1");
      data = app.getDataManager();
      workflow = app.getDomainRepository();
      server.push(Map.of("message", "Alarms", "dm80uuid", "standin-dm80-1"));
      TestApp.deliverPushes(server);
      TestApp.await("the data file's alarm A1 and D1's reasons",
          () -> data.getAlarm("A1") != null && data.getTesList("ALARM_REASON").size() == 2);
      Alarm alarm = data.getAlarm("A1");
      assertTrue(data.hasIngoingAlarm());

      workflow.acceptAlarm(alarm);
      workflow.sendAlarm(alarm);
      TestApp.await("the server's answer to the accept", () -> alarm.getStatus() == AlarmStatus.Assigned);
      assertEquals(List.of(alarm), workflow.getActiveAlarms());
      assertEquals(AlarmState.PRESENCE, workflow.getNextState(alarm));

      Date arrived = new Date();
      workflow.registerPresence(alarm, arrived, VerificationMethod.RFID);
      assertEquals(AlarmState.PRESENCE, alarm.getState());
      assertEquals(alarm, data.findOngoingAlarmPresence("1001"));
      assertEquals(AlarmState.REASON, workflow.getNextState(alarm));

      // the next alarm's push: the list the app fetches then no longer holds the accepted alarm
      server.addAlarm(TestApp.alarmForOlof("A9"));
      TestApp.deliverPushes(server);
      TestApp.await("the next alarm", () -> data.getAlarm("A9") != null);
      assertEquals(AlarmStatus.Assigned, alarm.getStatus());
      assertEquals(AlarmState.PRESENCE, alarm.getState());
      assertEquals(arrived, alarm.getTimePresence());

      data.saveAlarmReason(alarm, "R1");
      data.saveAlarmState(alarm, AlarmState.REASON);
      assertEquals(AlarmState.ACKNOWLEDGE, workflow.getNextState(alarm));
      assertEquals(workflow.resolveInitialState(alarm), alarm.getState()); // the last step: the presenter acknowledges

      Date done = new Date(System.currentTimeMillis() + 60_000);
      workflow.acknowledgeAlarm(alarm, done, VerificationMethod.RFID);
      assertEquals(AlarmStatus.Completed, alarm.getStatus());
      assertEquals(AlarmState.ACKNOWLEDGE, alarm.getState());
      assertEquals(done, alarm.getTimeAcknowledged());
      assertTrue(workflow.getActiveAlarms().isEmpty());
      assertEquals(List.of(alarm), data.getAlarmHistory(AlarmStatus.Completed));
    } finally {
      server.stop();
    }
  }

  @Test
  public void theReasonStepNeedsStoredReasonsAndTheActionStepTheModuleAndServices() {
    department("Alarm");
    Alarm alarm = alarm("A1", "1001", 1, false, true, true);
    workflow.acceptAlarm(alarm);
    assertEquals(AlarmState.ACKNOWLEDGE, workflow.getNextState(alarm));
    assertEquals(AlarmState.ACCEPT, workflow.resolveInitialState(alarm));

    reasons();
    assertEquals(AlarmState.REASON, workflow.getNextState(alarm));
    data.saveAlarmState(alarm, AlarmState.REASON);
    assertEquals(AlarmState.ACKNOWLEDGE, workflow.getNextState(alarm));

    department("Alarm", "ActionReg");
    assertEquals(AlarmState.ACKNOWLEDGE, workflow.getNextState(alarm));
    ServicesReceivedData services = new ServicesReceivedData();
    ServiceDto shower = new ServiceDto();
    shower.id = "S1";
    shower.name = "Shower";
    services.services = List.of(shower);
    saver.saveServices(services);
    assertEquals(AlarmState.ACTION, workflow.getNextState(alarm));
    assertEquals(AlarmState.ACTION, workflow.resolveInitialState(alarm));
    data.saveAlarmState(alarm, AlarmState.ACTION);
    assertEquals(AlarmState.ACKNOWLEDGE, workflow.getNextState(alarm));
  }

  @Test
  public void aWaitingAlarmCanBePeekedOnlyWithTheAlarmPeekFeature() {
    department("Alarm");
    Alarm alarm = alarm("A1", "1001", 1, true, false, false);
    assertEquals(AlarmState.ACKNOWLEDGE, workflow.getNextState(alarm));
    app.getDomainService().enableDm80Feature(Dm80Feature.AlarmPeek);
    assertEquals(AlarmState.ACCEPT, workflow.getNextState(alarm));
  }

  @Test
  public void onlyMonitoredAndAssignedAlarmsAreActiveAndARevokedOneNamesWhoTookIt() {
    department("Alarm");
    Alarm monitored = alarm("A1", "1001", 1, false, false, false);
    Alarm taken = alarm("A2", "1002", 1, false, false, false);
    alarm("A3", "1003", 1, false, false, false);
    workflow.monitorAlarm(monitored);
    data.saveAlarmStatus(taken, AlarmStatus.Assigned);
    assertEquals(2, workflow.getActiveAlarms().size());

    data.saveAlarmRevoked(taken, "P2");
    assertEquals(List.of(monitored), workflow.getActiveAlarms());
    assertEquals(AlarmStatus.Revoked, taken.getStatus());
    assertEquals("P2", taken.getResponsePerson());
    assertFalse(data.isOngoingAlarm("A2"));
    assertTrue(data.isOngoingAlarm("A1"));
  }

  @Test
  public void aForwardedAlarmNamesItsColleagueUntilTheForwardIsRemoved() {
    department("Alarm");
    ColleagueDto bo = new ColleagueDto();
    bo.personnelCode = "P2";
    bo.name = "Bo Lind";
    bo.state = 2;
    saver.saveColleagues(List.of(bo));
    data.storeAlarmForward(new AlarmForward("A1", "P2"));

    assertEquals("Bo Lind", data.getForwardedAlarmColleague("A1").getName());
    assertEquals(1, data.getColleagueInfo("P2").getState());
    assertNull(data.getForwardedAlarmColleague("A2"));
    data.removeForwardedAlarm("A1");
    assertNull(data.getForwardedAlarmColleague("A1"));
  }

  @Test
  public void anOngoingAlarmIsFoundByCodeInPriorityOrderAndWithPresenceInListOrder() {
    department("Alarm");
    Alarm low = alarm("A1", "1001", 3, true, false, false);
    Alarm high = alarm("A2", "2002", 1, true, false, false);
    Alarm unhandled = alarm("A3", "3003", 0, true, false, false);
    data.saveAlarmStatus(low, AlarmStatus.Assigned);
    data.saveAlarmStatus(high, AlarmStatus.Monitored);

    assertEquals(high, data.findOngoingAlarm("1001, 2002 ,3003"));
    assertNull(data.findOngoingAlarm("3003"));
    assertNull(data.findOngoingAlarmPresence("1001,2002"));
    workflow.registerPresence(low, new Date(), VerificationMethod.Lock);
    workflow.registerPresence(high, new Date(), VerificationMethod.Lock);
    assertEquals(low, data.findOngoingAlarmPresence(" 1001,2002"));
    assertEquals(2, data.alarmWithPresenceCount());
    assertEquals(AlarmStatus.Unhandled, unhandled.getStatus());
  }

  private void department(String... modules) {
    Person karin = new Person();
    karin.setID("C1");
    karin.setName("Karin Svensson");
    data = LocalSession.department("D1", modules, karin);
    workflow = app.getDomainRepository();
    saver = new DataSaver(app.getRealmFactory(), app.getNetworkManager());
  }

  /** The alarm reasons the department's data load stores. */
  private void reasons() {
    ItemDto fall = new ItemDto();
    fall.id = "R1";
    fall.name = "Fall";
    saver.saveListItems(List.of(fall), "ALARM_REASON");
  }

  /** A received alarm, stored as the alarm dispatcher stores it. */
  private Alarm alarm(String id, String code, int priority, boolean presence, boolean reason, boolean action) {
    AlarmDto dto = new AlarmDto();
    dto.alarmId = id;
    dto.alarmCode = code;
    dto.priority = priority;
    dto.revokeTimeout = 60;
    dto.timestamp = new Date();
    dto.requiresPresence = presence;
    dto.requiresReason = reason;
    dto.requiresAction = action;
    data.copyToRealmOrUpdate(new Alarm(dto, data.getPerson("C1"), "dm80", System.currentTimeMillis()));
    return data.getAlarm(id);
  }
}
