package se.dravavia.tesapp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.actions.DataSaver;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.testing.LocalSession;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitReceivedData;
import se.dravavia.tesapp.tesrest.model.actiondata.gethistory.VisitStatusType;
import se.dravavia.tesapp.tesrest.model.actiondata.personnelschedule.PersonnelSchedule;
import se.dravavia.tesapp.tesrest.model.generaldata.PersonDto;
import se.dravavia.tesapp.tesrest.model.generaldata.ScheduledServiceDto;
import se.dravavia.tesapp.tesrest.model.generaldata.VisitDto;

@RunWith(RobolectricTestRunner.class)
public class VisitDomainTest {

  private final ApplicationComponent app = TESApp.getComponent();
  private DataManager data;
  private VisitDomain visits;

  @Test
  public void aPlannedVisitIsStartedAndEndedWithItsScheduledServices() {
    department("ActionReg", "Planning");
    Visit visit = visits.getVisit("V1");
    assertEquals(2, visit.getActions().size());
    assertEquals("D1", visit.getDepartment());
    assertEquals(1, data.getScheduledVisitsFilterStarted().size());

    visits.startVisit(visit, VerificationMethod.RFID);
    assertEquals(VisitStatusType.Started, visit.getStatus());
    assertEquals("RFID", visit.getStartVerification());
    assertSame(visit, data.getOngoingVisit("C1"));
    assertTrue(data.getScheduledVisitsFilterStarted().isEmpty());

    visits.endVisit(visit, VerificationMethod.Lock);
    assertTrue(visit.isDone());
    assertEquals(VisitStatusType.Done, visit.getStatus());
    assertEquals("Lock", visit.getEndVerification());
    assertFalse(visit.getEndDate().before(visit.getStartDate()));
    assertNull(data.getOngoingVisit("C1"));
    assertFalse(data.hasOngoingVisit());
  }

  @Test
  public void aVisitIsStartedOnceOnlyAndOnlyWhereItsDepartmentHasActionRegistration() {
    department("Planning");
    Visit visit = visits.getVisit("V1");
    assertThrows(IllegalStateException.class, () -> visits.startVisit(visit, VerificationMethod.RFID));
    assertNull(visit.getStartDate());

    department("ActionReg", "Planning");
    visits.startVisit(visit, VerificationMethod.RFID);
    Date started = visit.getStartDate();
    assertThrows(IllegalStateException.class, () -> visits.startVisit(visit, VerificationMethod.None));
    assertSame(started, visit.getStartDate());
    assertEquals("RFID", visit.getStartVerification());
  }

  @Test
  public void aVisitWithoutActionsCannotEndAndStaysOngoing() {
    department("ActionReg");
    Visit visit = data.createVisit("C1");
    visits.startVisit(visit, VerificationMethod.None);

    assertThrows(IllegalStateException.class, () -> visits.endVisit(visit, VerificationMethod.None));
    assertFalse(visit.isDone());
    assertNull(visit.getEndDate());
    assertSame(visit, data.getOngoingVisit("C1"));
  }

  @Test
  public void undoingAStartedPlannedVisitPutsItBackInThePlanWhileAnUnplannedOneIsDropped() {
    department("ActionReg", "Planning");
    Visit planned = visits.getVisit("V1");
    Visit unplanned = data.createVisit("C1");
    visits.startVisit(planned, VerificationMethod.RFID);
    visits.startVisit(unplanned, VerificationMethod.RFID);

    data.deleteOrUndoVisit(planned);
    data.deleteOrUndoVisit(unplanned);
    assertEquals(VisitStatusType.Planned, planned.getStatus());
    assertNull(planned.getStartDate());
    assertSame(planned, visits.getVisit("V1"));
    assertEquals(1, data.getScheduledVisitsFilterStarted().size());
    assertNull(visits.getVisit(unplanned.getID()));
    assertFalse(data.hasOngoingVisit());
  }

  @Test
  public void reloadingTheServersVisitHistoryLeavesTheVisitUnderWayAlone() {
    department("ActionReg", "Planning");
    Visit visit = visits.getVisit("V1");
    visits.startVisit(visit, VerificationMethod.RFID);
    VisitReceivedData history = new VisitReceivedData();
    history.id = "V1";
    history.personId = "C1";
    history.status = VisitStatusType.Done;
    history.actions = List.of();
    new DataSaver(app.getRealmFactory(), app.getNetworkManager()).saveVisits(List.of(history));

    assertSame(visit, data.getOngoingVisit("C1"));
    assertEquals(VisitStatusType.Started, visit.getStatus());
    assertEquals(2, visit.getActions().size());
  }

  /** Department D1 with the modules, Karin, and her planned visit V1 (shower, breakfast) as the schedule load stores it. */
  private void department(String... modules) {
    Person karin = new Person();
    karin.setID("C1");
    karin.setName("Karin Svensson");
    data = LocalSession.department("D1", modules, karin);
    visits = new VisitDomain(new AccessControl(data, app.getLoginState()), data,
        new PunchClockManager(data, app.getDomainService(), app.getConnectionService()), app.getConnectionService());
    if (data.getScheduledVisitsFilterStarted().isEmpty()) {
      VisitDto visit = new VisitDto();
      visit.visitID = "V1";
      visit.visitName = "Morning visit";
      visit.departmentGuid = "D1";
      visit.startDateTime = new Date();
      visit.status = VisitStatusType.Planned;
      visit.person = new PersonDto();
      visit.person.id = "C1";
      visit.person.firstName = "Karin";
      visit.person.lastName = "Svensson";
      visit.serviceList = List.of(service("S1"), service("S2"));
      PersonnelSchedule schedule = new PersonnelSchedule();
      schedule.visits = List.of(visit);
      new DataSaver(app.getRealmFactory(), app.getNetworkManager()).savePersonnelSchedule(schedule);
    }
  }

  private static ScheduledServiceDto service(String id) {
    ScheduledServiceDto service = new ScheduledServiceDto();
    service.serviceID = id;
    service.serviceName = id;
    return service;
  }
}
