package se.dravavia.tesapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.dravavia.android.network.dtos.LockDto;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.testing.LocalSession;
import se.dravavia.tesapp.testing.TestApp;
import standin.server.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {

  @Test
  public void storesTheChosenDepartmentsPersonsAndLocksFromTheServer() throws Exception {
    StandinServer server = TestApp.server(new File("src/test/resources/se/dravavia/tesapp/data/department-data.json"));
    try {
      TestApp.login("anna", "anna123", "D1");
      DataManager data = TESApp.getComponent().getDataManager();
      TestApp.await("D1's persons and locks",
          () -> data.getPersonList().size() == 3 && data.getLocksForDepartment().size() == 2);

      assertEquals(List.of("Greta Holm", "Karin Svensson", "Olof Nilsson"), names(data.getPersonList()));
      Person karin = data.getPersonByRfidInDepartment("0A1B2C");
      assertEquals("1001, 7", karin.getAlarmCode());
      assertEquals(1, karin.getLocks().size());
      assertEquals("AA:BB:CC:00:00:01", karin.getLocks().get(0).getDeviceAddress());
      assertEquals("Storgatan 1", karin.getLocks().get(0).getLocation());
      assertEquals("C2", data.getPersonByRfidInDepartment("ff00ee").getID());
      assertEquals(List.of("Greta Holm"), names(data.getPersonsWithoutLocks(false)));
    } finally {
      server.stop();
    }
  }

  @Test
  public void rfidLookupTriesBothSlotsWithAndWithoutTheCareAppSuffixButOnlyInTheDepartment() {
    DataManager data = LocalSession.department("D1", new String[0],
        person("C1", "Karin", "AB12", ""), person("C2", "Olof", "", "cd34000225"));
    LocalSession.department("D2", new String[0], person("C9", "Greta", "EF56", ""));
    data.setDepartment("D1");

    assertEquals("C1", data.getPersonByRfidInDepartment("ab12").getID());
    assertEquals("C2", data.getPersonByRfidInDepartment("CD34").getID());
    assertEquals("C2", data.getPersonByRfidInDepartment("cd34000225").getID());
    assertNull(data.getPersonByRfidInDepartment("EF56"));
    assertNull(data.getPersonByRfidInDepartment("AB1"));
  }

  @Test
  public void registeringATagTakesItFromOthersSlotBySlot() {
    Person olof = person("C2", "Olof", "ab12000225", "XY");
    Person greta = person("C3", "Greta", "QQ", "AB12");
    DataManager data = LocalSession.department("D1", new String[0], person("C1", "Karin", "", ""), olof, greta);
    Person karin = data.getPerson("C1");

    assertEquals("Olof", data.isRFIDToSomeOneElse("C1", "AB12"));
    data.removeRFIDTag("C1", "AB12");
    data.setRFIDTag(karin, "AB12");

    assertEquals("", data.getPerson("C2").getRFID());
    assertEquals("XY", data.getPerson("C2").getRFIDSecond());
    assertEquals("QQ", data.getPerson("C3").getRFID());
    assertEquals("", data.getPerson("C3").getRFIDSecond());
    assertEquals("C1", data.getPersonByRfidInDepartment("ab12").getID());
    assertNull(data.isRFIDToSomeOneElse("C1", "ZZ"));
  }

  @Test
  public void lockListsFilterPersonsByLockTypeBatteryAndInstallation() {
    DataManager data = LocalSession.department("D1", new String[0], person("C1", "Karin", "", ""),
        person("C2", "Olof", "", ""), person("C3", "Greta", "", ""), person("C4", "Per", "", ""));
    data.saveNewLock(lock("01", 9, 1, LockDto.BatteryStatus.OK), data.getPerson("C1"));
    data.saveNewLock(lock("02", 5, 1, LockDto.BatteryStatus.Critical), data.getPerson("C2"));
    data.saveNewLock(lock("03", 8, 1, LockDto.BatteryStatus.Low), data.getPerson("C3"));

    assertEquals(List.of("Karin"), names(data.getPersonsWithGate(false)));
    assertEquals(List.of("Greta", "Olof"), names(data.getPersonsWithBatteryWarningLocks(false)));
    assertEquals(List.of("Per"), names(data.getPersonsWithoutLocks(false)));
    assertEquals(1, data.getPersonalLocksWithoutMed(data.getPerson("C2")).size());
    assertEquals(0, data.getPersonalLocksWithoutMed(data.getPerson("C3")).size());
    assertEquals(3, data.getLocksForDepartment().size());
  }

  @Test
  public void installingAStoredPersonalLockMovesItWhileASharedLockGainsThePerson() {
    DataManager data = LocalSession.department("D1", new String[0], person("C1", "Karin", "", ""),
        person("C2", "Olof", "", ""));
    data.saveNewLock(lock("01", 5, 1, LockDto.BatteryStatus.OK), data.getPerson("C1"));
    data.saveNewLock(data.getLock("AA:BB:CC:00:00:01"), data.getPerson("C2"));
    assertEquals(List.of("Olof"), names(data.getLock("AA:BB:CC:00:00:01").getPersons()));
    assertEquals(0, data.getPerson("C1").getLocks().size());

    data.saveNewLock(lock("02", 2, 2, LockDto.BatteryStatus.OK), data.getPerson("C1"));
    data.saveNewLock(data.getLock("AA:BB:CC:00:00:02"), data.getPerson("C2"));
    data.saveNewLock(data.getLock("AA:BB:CC:00:00:02"), data.getPerson("C2"));
    assertEquals(List.of("Karin", "Olof"), names(data.getLock("AA:BB:CC:00:00:02").getPersons()));
    assertSame(data.getLock("AA:BB:CC:00:00:02"), data.getPerson("C1").getLocks().get(0));
  }

  private static Person person(String id, String firstName, String rfid, String rfid2) {
    Person person = new Person();
    person.setID(id);
    person.setFirstName(firstName);
    person.setLastName("");
    person.setName(firstName);
    person.setRFID(rfid);
    person.setRFIDSecond(rfid2);
    return person;
  }

  private static LockInfo lock(String address, int deviceType, int installationType, LockDto.BatteryStatus battery) {
    LockInfo lock = new LockInfo();
    lock.setDeviceAddress("AA:BB:CC:00:00:" + address);
    lock.setDeviceType(deviceType);
    lock.setInstallationType(installationType);
    lock.setBattStatus(battery);
    lock.setDepartment(TESApp.getComponent().getDataManager().getCurrentDepartment());
    return lock;
  }

  private static List<String> names(List<Person> persons) {
    List<String> names = new ArrayList<>();
    for (Person person : persons) {
      names.add(person.getName());
    }
    return names;
  }
}
