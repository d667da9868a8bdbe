package se.dravavia.tesapp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlarmManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import se.dravavia.tesapp.AlarmScheduler;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Presence;
import se.dravavia.tesapp.testing.LocalSession;

@RunWith(RobolectricTestRunner.class)
public class PresenceDomainTest {

  @Test
  public void aStoppedPresenceKeepsItsStopVerificationAndReasonApart() {
    ApplicationComponent app = TESApp.getComponent();
    Context context = RuntimeEnvironment.getApplication();
    DataManager data = LocalSession.department("D1", new String[] {"Alarm"});
    PresenceDomain presences = new PresenceDomain(data, app.getConnectionService(), app.getLoginState(),
        new AlarmScheduler(context, (AlarmManager) context.getSystemService(Context.ALARM_SERVICE), app.getLoginState()));
    presences.startPresence("Karin Svensson", "AB12", "C1", "1001", VerificationMethod.RFID);
    Presence presence = presences.getCurrentPresence();

    // as AlarmListPresenterImpl.completePresence passes them: the reason, then the verification
    presences.stopPresence(presence, "R2", VerificationMethod.Lock.name());
    assertNull(presences.getCurrentPresence());
    assertEquals(presence, data.getPresenceHistory().get(0));
    assertEquals("Lock", presence.getStopVerfication());
    assertEquals("R2", presence.getReason());
  }
}
