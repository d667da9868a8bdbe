package se.dravavia.tesapp.background.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.HexFormat;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.background.services.NetworkInfoService;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.Visit;
import se.dravavia.tesapp.domain.VerificationMethod;
import se.dravavia.tesapp.fragments.login.LoginFragment;
import se.dravavia.tesapp.testing.TestApp;

/** Boot, shutdown and clock changes as the system broadcasts them to the manifest's receivers. */
@RunWith(RobolectricTestRunner.class)
public class SystemEventReceiversTest {

  @Rule public final TestApp.Server server = new TestApp.Server(TestApp.SAMPLE_DATA);
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void logIn() {
    TestApp.login("anna", "anna123", "D1");
    assertTrue(TESApp.getComponent().getLoginState().hasSession());
  }

  private void broadcast(String action) {
    app.sendBroadcast(new Intent(action));
    TestApp.idle(200);
  }

  @Test
  public void bootAfterPowerLossDropsTheSavedSessionSoTheAppStartsOnLogin() {
    broadcast(Intent.ACTION_BOOT_COMPLETED);

    assertFalse(TESApp.getComponent().getLoginState().hasSession());
    LoginActivity start = Robolectric.buildActivity(LoginActivity.class).setup().get();
    assertTrue(start.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
    assertNull(shadowOf(start).getNextStartedActivity());
  }

  @Test
  public void shutdownEndsTheSessionAndMarksItTheNextBootClearsTheMark() {
    broadcast(Intent.ACTION_SHUTDOWN);
    assertFalse(TESApp.getComponent().getLoginState().hasSession());
    assertTrue(TESApp.getComponent().getApplicationSettings().isShutdown());

    broadcast(Intent.ACTION_BOOT_COMPLETED);
    assertFalse(TESApp.getComponent().getApplicationSettings().isShutdown());
  }

  @Test
  public void clockSetByHandMarksOngoingVisitsButNotWithAutomaticTime() {
    DataManager data = TESApp.getComponent().getDataManager();
    Visit visit = data.createVisit("C1");
    data.saveVisitStart(visit, new Date(), VerificationMethod.None);

    Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
    broadcast(Intent.ACTION_TIME_CHANGED);
    assertFalse(data.getVisit(visit.getID()).isTimeChanged());

    Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
    broadcast(Intent.ACTION_TIMEZONE_CHANGED);
    assertTrue(data.getVisit(visit.getID()).isTimeChanged());
    assertEquals(1, data.getOngoingVisits().size());
  }

  @Test
  public void aWipeSmsFromAnUnknownNumberWipesNothing() {
    // An SMS-DELIVER PDU from +46701234567, its text in the GSM 7-bit alphabet
    String text = "sttdeletepersoninfo";
    StringBuilder hex = new StringBuilder("00040B916407214365F700006221174100000013");
    int acc = 0, bits = 0;
    for (char c : text.toCharArray()) {
      acc |= c << bits;
      for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
        hex.append(String.format("%02X", acc & 0xff));
      }
    }
    hex.append(String.format("%02X", acc));
    Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
    sms.putExtra("pdus", new Object[]{HexFormat.of().parseHex(hex)});
    sms.putExtra("format", "3gpp");
    app.sendBroadcast(sms);
    TestApp.idle(200);
    assertTrue(TESApp.getComponent().getLoginState().hasSession());
  }

  @Test
  public void aMobileNetworkWithoutACellListIsReported() {
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
    shadowOf(app.getSystemService(TelephonyManager.class)).setAllCellInfo(null);
    Robolectric.buildIntentService(NetworkInfoService.class, new Intent()).handleIntent();
  }
}
