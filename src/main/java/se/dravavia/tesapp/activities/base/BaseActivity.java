/*
 * Base for the app's screens. onCreate builds the activity's dependency component, injects the
 * shared fields and shows one fragment container that the fragment helpers replace or stack. Setup
 * and teardown are paired across the lifecycle: the connectivity receiver lives from onCreate to
 * onDestroy, the restrictions receiver from onStart to onStop, and NFC foreground dispatch and the
 * sessionManager foreground flag from onResume to onPause. Scanned tags arrive through onNewIntent
 * and go to whichever MessageView is current. The resumed flag decides whether a new progress
 * dialog may be opened, and managed app restrictions, when present, overwrite the stored
 * connection settings.
 */
package se.dravavia.tesapp.activities.base;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.ActivityInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.AnalyticsTracker;
import se.dravavia.tesapp.TESApp;
import se.dravavia.tesapp.activities.LoginActivity;
import se.dravavia.tesapp.activities.errors.PermissionHelper;
import se.dravavia.tesapp.background.receivers.ConnectivityChange;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.di.activity.ActivityComponent;
import se.dravavia.tesapp.di.activity.ActivityModule;
import se.dravavia.tesapp.component.ApplicationComponent;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.fragments.base.BaseDialogFragment;
import se.dravavia.tesapp.fragments.base.FragmentsContract;
import se.dravavia.tesapp.fragments.base.MessageView;
import se.dravavia.tesapp.fragments.firmware.FirmwareUpgradeFragment;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;
import se.dravavia.tesapp.util.DialogHelper;
import se.dravavia.tesapp.util.RfidUtils;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.dialogs2.Toaster;
import timber.log.Timber;

/**
 * Implements FragmentsContract and MessageView itself, so the activity is its own default target
 * for scans and messages until a fragment registers.
 */
public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity implements FragmentsContract, MessageView {

    /**
     * Both are built in onCreate; appComponent also supplies ApplicationSettings to
     * applyAppRestrictions, and getActivityComponent hands out activityComponent.
     */
    protected ApplicationComponent appComponent;
    protected ActivityComponent activityComponent;


    /**
     * onCreate reads featureChecker and loginManager right after activityComponent.inject, so they
     * must be set by then; BaseActivityInjector has a setter for every field here except
     * loginManager.
     */
    protected DataManager dataManager;

    protected AccessControl modules;

    protected FeatureManager featureChecker;

    /**
     * Backs the toast helpers: showInfo(int) uses showSuccess, showWarning uses showInfo, and
     * showError, showInfo(String) and showDeletedMessage use showError.
     */
    protected Toaster messages;

    public SessionUserPrefs loginManager;

    protected Navigator navigator;

    protected AnalyticsTracker analytics;

    /**
     * onResume and onPause tell it, through setForeground, when the activity enters and leaves the
     * foreground.
     */
    protected AlarmPlayer sessionManager;


    /**
     * True between onResume and onPause; showLoading opens a new progress dialog only while this
     * is true.
     */
    private boolean resumed;

    /**
     * Set in onCreate and cleared on the first onResume, so permissions are requested once per
     * activity instance.
     */
    private boolean firstResume;

    /**
     * Holds the current progress dialog or null; hideLoading resets it to null after dismissing.
     */
    private ProgressDialog progressDialog;

    /**
     * Looked up in onStart; it is null on a device without NFC, and then foreground dispatch is
     * skipped.
     */
    private NfcAdapter nfcAdapter;
    /**
     * Relaunches this same class with FLAG_ACTIVITY_SINGLE_TOP, so a tag seen while in front
     * reaches this instance's onNewIntent.
     */
    private PendingIntent nfcPendingIntent;

    /**
     * Non-null only between onStart and onStop, and only on Lollipop and later.
     */
    private BroadcastReceiver restrictionsReceiver;
    /**
     * Records whether onCreate registered connectivityReceiver, so onDestroy unregisters it only
     * in that case.
     */
    private boolean connectivityReceiverRegistered;
    /**
     * Receives scanned RFID and Yubico values; it is the activity itself unless a view was added
     * with addMessageView.
     */
    private MessageView currentListener;

    /**
     * The id travels in the "person_id" extra.
     */
    public static void startWithPersonId(Context context, Class clazz, String personID) {
        Intent intent = new Intent(context, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("person_id", personID);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        getApplication();
        // The activity component is built from the application component, and inject must run
        // before featureChecker and loginManager are used below.
        appComponent = TESApp.getComponent();
        activityComponent = appComponent.inject(new ActivityModule(this));
        activityComponent.inject(this);
        // Block screenshots unless the feature allows them
        if (!featureChecker.isEnabled(Dm80Feature.EnableAppScreenshots)) {
            getWindow().setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);
        }
        setupOrientation();
        // Every fragment helper below places its fragment in R.id.fragment_container from this
        // layout.
        setContentView(R.layout.fragment_container);
        currentListener = this;
        setupActionBar();
        firstResume = true;
        if (loginManager.isConnectivityMonitoringEnabled()) {
            // The flag is set first so onDestroy knows whether to unregister.
            connectivityReceiverRegistered = true;
            registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    // Portrait by default; subclasses may override
    public void setupOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void setupActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow; onOptionsItemSelected turns a tap on it into onBackPressed.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.getDisplayOptions();
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }
    public final void pushFragment(Fragment fragment) {
        // The back-stack tag is Class.toString, which is the word "class" followed by the fully
        // qualified name.
        this.showFragment(fragment, fragment.getClass().toString());
    }

    /**
     * Replaces whatever is in the container and records the step on the back stack, so Back brings
     * the previous fragment back.
     */
    public void showFragment(Fragment fragment, String tag) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(tag)
                .commit();
    }

    public final void replaceFragment(Fragment fragment) {
        // Not added to the back stack, so Back skips past the replaced fragment.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public final void showDialogFragment(DialogFragment dialog) {
        // Removes the same instance and runs that removal at once, so show can add the dialog
        // again even if it was attached before.
        getFragmentManager().beginTransaction().remove(dialog).commit();
        getFragmentManager().executePendingTransactions();
        dialog.show(getFragmentManager(), dialog.getClass().toString());
    }

    public final void showInfo(int stringId) {
        this.messages.showSuccess(stringId);
    }

    public final void showWarning(int stringId) {
        this.messages.showInfo(stringId);
    }

    public final void showError(int stringId) {
        this.messages.showError(stringId);
    }

    public final void showInfo(String message) {
        this.messages.showError(message);
    }

    public final void showErrorDialog(int title, String message, int altMessage) {
        // A null or empty message falls back to a toast of altMessage through showWarning.
        if(!TextUtils.isEmpty(message)) {
            new MasterDialog(BaseActivity.this)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelButton(R.string.ok)
                    .show2();
        } else {
            showWarning(altMessage);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The action-bar up arrow behaves like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = this.getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) fragment).onViewReady();
        }

        // popBackStackImmediate returns false when the stack is empty, so Back on the first
        // fragment closes the activity.
        if (!this.getFragmentManager().popBackStackImmediate()) {
            this.finish();
        }

    }

    @Override
    public final void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = this.getCurrentFocus();
        // A null window token is passed when nothing has focus.
        inputManager.hideSoftInputFromWindow(focus != null ? focus.getWindowToken() : null, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public final ActivityComponent getActivityComponent() {
        return activityComponent;
    }

    @Override
    public void onResume() {
        super.onResume();

        Intent intent = this.getIntent();
        // createLoginIntent sets this extra. The alert shows once, and removing the extra from the
        // held intent keeps later resumes from showing it again.
        if (intent.hasExtra("intent_restarted")) {
            if (intent.getBooleanExtra("intent_restarted", false)) {
                DialogHelper.showAlertDialog(this, R.string.whoops, R.string.error_occured, null);
            }
            intent.removeExtra("intent_restarted");
        }

        if (firstResume) {
            PermissionHelper.requestPermissions(this);
            this.firstResume = false;
        }

        resumed = true;
        // Null filters and tech lists send every tag to this activity while it is in front;
        // onPause turns this off again.
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(this, nfcPendingIntent, null, null);
        }

        sessionManager.setForeground(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.resumed = false;

        if (nfcAdapter != null) {
            // Foreground dispatch has to be disabled before the activity finishes pausing.
            nfcAdapter.disableForegroundDispatch(this);
        }

        this.sessionManager.setForeground(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read again on every start.
        this.nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        this.nfcPendingIntent = PendingIntent.getActivity(this, 0, (new Intent(this, getClass())).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Applied once now, then again whenever the restrictions change while the activity is
            // started.
            this.applyAppRestrictions();
            this.restrictionsReceiver = new BroadcastReceiver() {
                @Override
                public final void onReceive(Context context, Intent intent) {
                    applyAppRestrictions();
                }
            };
            IntentFilter restrictionFilter = new IntentFilter("android.intent.action.APPLICATION_RESTRICTIONS_CHANGED");
            registerReceiver(restrictionsReceiver, restrictionFilter);
        }

    }

    private void applyAppRestrictions() {
        RestrictionsManager restrictionsManager = (RestrictionsManager) getSystemService(Context.RESTRICTIONS_SERVICE);
        Bundle restrictions = restrictionsManager.getApplicationRestrictions();
        // An empty bundle means there is no managed configuration, and the settings are left
        // alone.
        if(!restrictions.isEmpty()) {
            ApplicationSettings settings = appComponent.getApplicationSettings();
            // Each key falls back to the current stored value, so a configuration that sets only
            // some keys leaves the others unchanged.
            String primaryAddress = restrictions.getString("PRIMARY_ADDRESS", settings.getPrimaryAddress());
            int primaryPort = restrictions.getInt("PRIMARY_PORT", settings.getPrimaryPort());
            String primaryTransport = restrictions.getString("PRIMARY_TRANSPORT", settings.getPrimaryTransport().toString());
            String secondaryAddress = restrictions.getString("SECONDARY_ADDRESS", settings.getSecondaryAddress());
            int secondaryPort = restrictions.getInt("SECONDARY_PORT", settings.getSecondaryPort());
            String secondaryTransport = restrictions.getString("SECONDARY_TRANSPORT", settings.getSecondaryTransport().toString());
            String phoneNumber = restrictions.getString("PHONE_NUMBER", settings.getPhoneNumber());
            String simName = restrictions.getString("PHONE_NAME", settings.getPhoneName());

            Connection.Transport primTrans = Connection.Transport.DEFAULT;
            Connection.Transport secTrans = Connection.Transport.DEFAULT;

            try {
                // The value is matched by upper-casing it. A null value, or one that names no
                // Transport constant, throws, is logged and leaves DEFAULT.
                primTrans = Connection.Transport.valueOf(primaryTransport.toUpperCase());
            } catch (Exception ex) {
                Timber.e("Error in parsing/empty primary transport");
            }

            try {
                secTrans = Connection.Transport.valueOf(secondaryTransport.toUpperCase());
            } catch (Exception ex) {
                Timber.e("Error in parsing/empty secondary transport");
            }

            // All eight values are written together, the unchanged ones included.
            settings.setConnectionSettings(simName, phoneNumber, primaryAddress, primaryPort, primTrans, secondaryAddress, secondaryPort, secTrans);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Uses the same version check as onStart; nulling the field keeps a repeated onStop from
        // unregistering twice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.restrictionsReceiver != null) {
            this.unregisterReceiver(this.restrictionsReceiver);
            this.restrictionsReceiver = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Timber.d("Discovered intent: %s", intent);

        // Tech, tag and NDEF discovery are handled alike; any other action, or none at all, goes
        // to onUnresolvedIntent.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case NfcAdapter.ACTION_TECH_DISCOVERED:
                case NfcAdapter.ACTION_TAG_DISCOVERED:
                case NfcAdapter.ACTION_NDEF_DISCOVERED:
                    handleNfcIntent(intent);
                    break;
                default:
                    onUnresolvedIntent(intent);
            }
        } else {
            onUnresolvedIntent(intent);
        }
    }

    /**
     * Subclasses override this to handle their own intents; the base only logs them.
     */
    protected void onUnresolvedIntent(Intent intent) {
        Timber.w("Unresolved intent: %s", intent);
    }

    protected final void handleNfcIntent(Intent intent) {
        Tag tag = intent.getParcelableExtra(android.nfc.NfcAdapter.EXTRA_TAG);
        // If RfidUtils yields a value, it goes to the listener's onYubicoScanned. Otherwise the tag
        // ID is converted to hex and sent to onRfidScanned.
        String otp = RfidUtils.extractYubicoOtp(intent);

        if(otp != null) {
            currentListener.onYubicoScanned(otp);
        } else {
            String rfid = RfidUtils.toRfidHex(tag.getId());
            currentListener.onRfidScanned(rfid);
        }
    }

    @Override
    public void onRfidScanned(String rfid) {
        // Not final, so subclasses can act on the tag; the base only logs it.
        Timber.i("NFC tag scanned %s ", rfid);
    }

    @Override
    public final void onYubicoScanned(String otp) {
        Timber.i("Yubico tag scanned %s ", otp);
    }

    @Override
    public final void showProgress(int stringId) {
        this.showLoading(stringId, false, null);
    }

    @Override
    public final void showLoading(int stringId, boolean cancel, DialogInterface.OnCancelListener listener) {
        // Two dots are appended, so a string "Saving" is shown as "Saving..".
        String message = getString(stringId) + "..";
        // There are three cases. If resumed and no dialog is showing, a new dialog opens and keeps
        // the screen on. Otherwise an existing dialog, showing or not, gets the new message and
        // cancel setting. With no dialog and not resumed, nothing is shown and the listener is
        // dropped.
        if (resumed && (this.progressDialog == null || !this.progressDialog.isShowing())) {
            this.progressDialog = ProgressDialog.show(this, "", message, false, cancel);
            progressDialog.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (this.progressDialog != null) {
            this.progressDialog.setMessage(message);
            this.progressDialog.setCancelable(cancel);
        } else {
            return;
        }

        // A null listener keeps whatever cancel listener the dialog already has.
        if (listener != null) {
            this.progressDialog.setOnCancelListener(listener);
        }

    }

    @Override
    public final void addMessageView(MessageView messageView) {

        // Replaces any earlier view, so only one MessageView receives scans at a time.
        this.currentListener = messageView;
    }

    @Override
    public final void removeMessageView(MessageView messageView) {
        // Only the current view can unregister, so removing a view that was already replaced
        // leaves the newer one in place.
        if(this.currentListener == messageView) {
            currentListener = this;
        }
    }

    @Override
    public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        DialogHelper.showAlertDialog(this, R.string.warning, R.string.lock_settings_enable_admin, listener);
    }

    @Override
    public final void hideLoading() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            // Cleared so the next showLoading builds a fresh dialog.
            this.progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (connectivityReceiverRegistered) {
            connectivityReceiverRegistered = false;
            unregisterReceiver(connectivityReceiver);
        }

        Timber.v("%s destroyed", this);
    }

    /**
     * The update button opens FirmwareUpgradeFragment for firmwareUrl through showDialogFragment.
     */
    public final void showUpgradeDialog(String firmwareUrl) {
        (new MasterDialog(this))
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_message)
                .setCancelButton(R.string.cancel)
                .setPrimaryButton(R.string.update_lock,
                        view -> onUpdateClicked(firmwareUrl, view), true)
                .show2();
    }

    public final void showDeletedMessage(Object... args) {
        messages.showError(R.string.action_deleted, args);
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] result) {
        // PermissionHelper handles the result of the request made on first resume.
        PermissionHelper.handleResult(this, code, result);
    }

    public static Intent createLoginIntent(Context context) {
        // An activity built on BaseActivity shows an error alert once in onResume when the
        // intent_restarted extra is true.
        Intent intent = new Intent(context, LoginActivity.class);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK in order to start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intent_restarted", true);
        return intent;
    }

    public final void clearWindowFlags() {
        // Clears the same four flags that addWindowFlags sets.
        getWindow().clearFlags(LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().clearFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().clearFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().clearFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    protected final void addWindowFlags() {
        // Turns the screen on, keeps it on and shows the window over the keyguard.
        getWindow().addFlags(LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    public final void clearLockFlags() {
        // Drops only the two lock-screen flags, so the screen-on flags stay.
        getWindow().clearFlags(LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().clearFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public final void showDialog(int title, int message) {
        DialogHelper.showAlertDialog(this, title, message, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    private void onUpdateClicked(String firmwareUrl, View view) {
        this.showDialogFragment(FirmwareUpgradeFragment.newInstance(firmwareUrl));
    }

    /**
     * Created in the constructor, so it exists before onCreate registers it.
     */
    private ConnectivityChange connectivityReceiver;

    public BaseActivity() {
        this.connectivityReceiver = new ConnectivityChange();
    }
}
