/*
 * Entry screen for signing in. onCreate first handles a requested logout or a forced "throw_out";
 * the latter logs the user out and, if the Alarm module is enabled, plays the session alarm. A
 * "session_error_message" then opens a dialog, and dismissing it stops that alarm. Routing
 * follows: missing settings show WelcomeFragment, an active session with an id navigates on, and
 * otherwise LoginFragment appears. Completing the welcome step loads an optional properties file
 * from external storage into the pre-configuration before going to login.
 */
package se.dravavia.tesapp.activities;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.models.SessionUser;
import se.dravavia.tesapp.fragments.login.LoginFragment;
import se.dravavia.tesapp.fragments.login.WelcomeFragment;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.login.LoginManager;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import timber.log.Timber;

public class LoginActivity extends BaseActivity implements WelcomeFragment.WelcomeListener {
    private LoginManager loginHandler;
    private ApplicationSettings applicationSettings;
    /**
     * The session manager, used here as the player that starts and stops the session alarm.
     */
    private AlarmPlayer alarmPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginHandler = appComponent.getLoginService();
        applicationSettings = appComponent.getApplicationSettings();
        alarmPlayer = appComponent.getSessionManager();

        Intent intent = getIntent();

        // Stays false unless the throw-out branch finds the Alarm module enabled; the error
        // dialog's dismissal uses it to decide whether to stop the alarm.
        boolean alarmEnabled = false;
        if (intent.getBooleanExtra("logout", false)) {
            loginHandler.logout();
        } else if (getIntent().getBooleanExtra("throw_out", false)) {
            //The user has been thrown out of the session.
            //Log the old user out and play the session alarm if the alarm module is enabled.
            String currentSessionUserId = loginManager.getCurrentUserId();
            // Read from the current user's SessionUser before performLogout runs; an empty user id
            // or a missing record leaves it false.
            boolean alarmVolumeMuted = false;
            if (!currentSessionUserId.isEmpty()) {
                SessionUser sessionUser = dataManager.getSessionUser(currentSessionUserId);
                if (sessionUser != null) {
                    alarmVolumeMuted = sessionUser.isAlarmVolumeMuted();
                }
            }

            // "local_logout" is passed to performLogout as given, defaulting to false.
            boolean localLogout = getIntent().getBooleanExtra("local_logout", false);
            loginHandler.performLogout(localLogout);

            alarmEnabled = modules.isModuleEnabled(Module.Alarm);

            if(alarmEnabled) {
                alarmPlayer.playSessionAlarm(alarmVolumeMuted);
            }
        }

        String sessionErrorMessage = getIntent().getStringExtra("session_error_message");
        if(sessionErrorMessage != null) {
            MasterDialog dialog = new MasterDialog(this)
                    .setMessage(sessionErrorMessage)
                    .setPrimaryButton(R.string.ok, null, true);
            // The lambda needs an effectively final value, and alarmEnabled is reassigned above.
            boolean alarmEnabledCopy = alarmEnabled;
            dialog.dismissListener = di -> onSessionErrorDismissed(alarmEnabledCopy, di);
            dialog.show2();
        }

        getSupportActionBar().hide();

        //If all the settings needed to contact the server is present, show login
        if (applicationSettings.isConfigured()) {
            // Skipping login needs both an active session and a non-empty session id. An active
            // session without an id shows LoginFragment, and onDestroy later logs that session
            // out.
            if (loginHandler.isSessionActive() && !TextUtils.isEmpty(loginManager.getSessionId())) {
                //User has already logged in, so skip the login
                appComponent.getActivityContext().navigate(this);
            } else {
                //Lets login!
                replaceFragment(new LoginFragment());
            }
        } else {
            //Settings are missing, lets set them.
            replaceFragment(new WelcomeFragment());
        }
    }

    /**
     * fromSessionActivation is true only when onCreate started the session alarm, so only then
     * does dismissing the error dialog stop it.
     */
    private void onSessionErrorDismissed(boolean fromSessionActivation, DialogInterface dialogInterface) {
        if(fromSessionActivation) {
            alarmPlayer.stop();
        }
    }

    @Override
    public void onDestroy() {
        // A session left active without a session id is logged out when this screen is destroyed.
        if (loginHandler.isSessionActive() && TextUtils.isEmpty(loginManager.getSessionId())) {
            loginHandler.logout();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.login_settings_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (super.onOptionsItemSelected(item)) {
            return true;
        }
        // The licences item shows the bundled asset page in a WebView inside a dialog.
        if (item.getItemId() == R.id.licenses) {
            WebView webView = new WebView(this);
            webView.loadUrl("file:///android_asset/open_source_licenses.html");

            new MasterDialog(this)
                    .setTitle(R.string.licenses)
                    .setContent(webView)
                    .setPrimaryButton(R.string.ok, null, true)
                    .show2();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads "tes_app_config.properties" from the external storage root. The keys are address, port
     * (default "10000"), phoneNbr, phoneName (default the Bluetooth adapter's name, or null
     * without an adapter), secondaryAddress and secondaryPort (default "10000"). A missing file, a
     * read error or a non-numeric port skips setPreConfig and is only logged. For example,
     * port=abc throws NumberFormatException and nothing is stored. navigateToLogin runs in every
     * case.
     */
    @Override
    public final void onWelcomeCompleted() {
        //Check if there is any config file to be read and setup the application thereafter
        File config = new File(Environment.getExternalStorageDirectory(), "tes_app_config.properties");
        Properties properties = new Properties();
        try {
            try (FileInputStream configStream = new FileInputStream(config)) {
                properties.load(configStream);
            }

            //Read config!
            String ipString = properties.getProperty("address");
            String portString = properties.getProperty("port", "10000");
            String biphoneNbr = properties.getProperty("phoneNbr");
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            String biphoneName = properties.getProperty("phoneName", bluetoothAdapter != null ? bluetoothAdapter.getName() : null);

            String ip2String = properties.getProperty("secondaryAddress");
            String port2String = properties.getProperty("secondaryPort", "10000");

            // Both ports are parsed in this one call, so a bad secondaryPort also discards the
            // primary address; both connections use Transport.DEFAULT.
            applicationSettings.setPreConfig(biphoneName, biphoneNbr, ipString, Integer.parseInt(portString), Connection.Transport.DEFAULT, ip2String, Integer.parseInt(port2String), Connection.Transport.DEFAULT);

        } catch (NumberFormatException nfe) {
            //Just proceed as usual
            Timber.e("Failed parsing port number! Lets proceed as usual");
        } catch (FileNotFoundException fnfe) {
            //Just proceed as usual
            Timber.e("No config file found! Lets proceed as usual");
        }catch (IOException ioe) {
            //Just proceed as usual
            Timber.e("Failed reading config file! Lets proceed as usual");
        }

        navigator.navigateToLogin();
    }

    public void onBackPressed() {
        super.onBackPressed();
        // The action bar is hidden again after back navigation, matching onCreate.
        getSupportActionBar().hide();
    }

    @Override
    public String toString() {
        return "Login Activity";
    }
}
