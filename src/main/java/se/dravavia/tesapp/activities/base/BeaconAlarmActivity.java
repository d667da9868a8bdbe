/*
 * Adds toolbar badges for unhandled alarms and unread messages, a lock search entry and a
 * two-press emergency beacon alarm to the session activity. Badge counts come from subscriptions
 * to data manager query results, and each update rewrites the badge. The emergency alarm is a
 * small state machine (idle, pressed, confirming) driven by menu presses, delayed handler tasks, a
 * dialog cancel listener and a service callback. The beacon service is bound from
 * applyAppRestrictions when a resumed session is valid. It is unbound in onSessionPaused, where
 * its callback is cleared, pending tasks are removed and subscriptions are disposed.
 */
package se.dravavia.tesapp.activities.base;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.RealmResults;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

import java.util.List;

import javax.inject.Inject;

import se.dravavia.android.network.dtos.AlarmStatus;
import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.actions.ConnectionStatusPresenter;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.background.services.BeaconService;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.fragments.base.PersonUnlocker;
import se.dravavia.tesapp.fragments.lockscan.LockSearchFragment;
import se.dravavia.tesapp.managers.lock.LockManager;
import se.dravavia.tesapp.managers.wakelock.WakeLockManager;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

/**
 * Extension of SessionActivity.
 * <p/>
 * Handles the alarm and message badges and the beacon emergency alarm.
 */

public abstract class BeaconAlarmActivity extends SessionActivity implements PersonUnlocker {

    /**
     * True from onServiceConnected until the unbind in onSessionPaused or a disconnect; checked so
     * binding happens once and unbinding only when bound.
     */
    private boolean beaconBound;

    /**
     * Assigned only on API level 18 and up; on older devices it stays null.
     */
    protected LockManager alarmManager;

    @Inject protected ConnectionStatusPresenter connectionStatus;
    @Inject protected FeatureManager userSession;
    /**
     * Receives lock search presses; onCreate points it at this activity, and because it is public
     * another PersonUnlocker can replace it.
     */
    public PersonUnlocker actionListener;

    private LockSearchFragment lockSearchFragment;
    private Disposable alarmSubscription;

    private TextView alarmBadge;

    private TextView messageBadge;

    private MenuItem emergencyMenuItem;
    private MasterDialog emergencyDialog;
    private MenuItem messageMenuItem;
    private BeaconService beaconService;

    /**
     * When true, onPrepareOptionsMenu and getEmergencyIcon use the alternate drawables.
     */
    public boolean altIcons;
    public boolean externalLogin;
    /**
     * Queried on every emergency press; when it reports no connection an error is shown and the
     * alarm state does not advance.
     */
    public WakeLockManager networkMonitor;

    public boolean lockSearchHidden = false;

    /**
     * Created while the activity is constructed, so its delayed tasks run on that thread's looper,
     * the UI thread.
     */
    private Handler handler = new Handler();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            alarmManager = appComponent.getDataSyncManager();
        }

        // Created once per activity and reused by every unlockPerson call.
        lockSearchFragment = new LockSearchFragment();
        actionListener = this;

        // connectionStatus and userSession stay null until this injection runs.
        activityComponent.inject(this);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // Without the Alarm module the item is removed, so later lookups of R.id.alarm return
        // null; setMenuIcon checks for that.
        if(modules.hasModule(Module.Alarm)) {
            View alarm = menu.findItem(R.id.alarm).getActionView();
            alarm.setOnClickListener(this::openAlarmActivity);
            alarmBadge = (TextView)alarm.findViewById(R.id.badge);
            subscribeAlarms();
        } else {
            // Hide alarm entry from the menu
            menu.removeItem(R.id.alarm);
        }

        messageMenuItem = menu.findItem(R.id.message);
        View message = messageMenuItem.getActionView();
        message.setOnClickListener(this::openMessages);

        messageBadge = (TextView)message.findViewById(R.id.badge);

        // The menu can be created more than once, so the old subscription is disposed to keep a
        // single subscriber updating the badge.
        if(messageSubscription != null && !messageSubscription.isDisposed()) {
            messageSubscription.dispose();
        }

        if(loginManager != null && loginManager.hasSession()) {
            messageSubscription = dataManager.getUnreadMessages().asFlowable()
                    .subscribe(this::updateMessageBadge);

        }

        // Kept so the blink logic and onPrepareOptionsMenu can change its icon and visibility.
        emergencyMenuItem = menu.findItem(R.id.emergency);

        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onPrepareOptionsMenu(Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.search_lock);
        menuItem.setVisible(true);

        // The search entry is hidden when it was flagged hidden or when the device has no
        // Bluetooth adapter (getDefaultAdapter returns null).
        boolean hideLockSearch =
                lockSearchHidden || BluetoothAdapter.getDefaultAdapter() == null;

        if(hideLockSearch) {
            menuItem.setVisible(false);
        }

        if(altIcons) {
            menuItem.setIcon(R.drawable.ic_ab_key_alt);
            setMenuIcon(menu, R.id.alarm, R.drawable.ic_ab_larm_alt);
            setMenuIcon(menu, R.id.message, R.drawable.ic_message);
            menu.findItem(R.id.emergency).setIcon(R.drawable.ic_dialog_alert_alt);
        }

        // The emergency entry needs both the StaffSecurity feature and the Alarm module; if either
        // is missing it is hidden.
        if(!featureChecker.hasFeature(Dm80Feature.StaffSecurity)
                || !modules.hasModule(Module.Alarm)) {
            emergencyMenuItem.setVisible(false);
        }

        return true;
    }

    /**
     * The alarm and message entries draw their icons inside custom action views, so the ImageView
     * is changed rather than MenuItem.setIcon; an entry removed from the menu is skipped.
     */
    private static void setMenuIcon(Menu menu, int menuItemId, int iconResId) {
        MenuItem item = menu.findItem(menuItemId);
        if(item != null) {
            ImageView imageView = (ImageView)item.getActionView().findViewById(R.id.icon);
            imageView.setImageResource(iconResId);
        }
    }

    /**
     * Emergency presses step the state machine: in IDLE with the service bound, a press moves to
     * PRESSED, starts scanning and arms a 2-second reset. A second press within those 2 seconds
     * moves to CONFIRMING, shows the dialog, sends the notification and starts blinking. Presses
     * while CONFIRMING do nothing.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        if(super.onOptionsItemSelected(item)) {
            return true;
        }

        if(item.getItemId() == R.id.search_lock) {
            actionListener.unlockPerson();
        } else if(item.getItemId() == R.id.emergency) {
            if(networkMonitor.isConnected()) {
                if(beaconState == AlarmState2.STATE_IDLE && beaconService != null) {
                    beaconState = AlarmState2.STATE_PRESSED;
                    BeaconService service = beaconService;
                    // The service is marked pending before the scan starts.
                    service.state = BeaconService.BeaconState.PENDING;
                    try {
                        service.beaconManager.startScan();
                    } catch(Exception ex) {
                        Timber.e("Problem when starting beacon scanning.");
                    }
                    toggleEmergencyIcon();
                    // If no second press arrives within 2000 ms, stateResetTask returns everything
                    // to IDLE.
                    handler.postDelayed(stateResetTask, 2000);
                } else if(beaconState == AlarmState2.STATE_PRESSED) {
                    beaconState = AlarmState2.STATE_CONFIRMING;
                    emergencyDialog = new MasterDialog(this);
                    emergencyDialog.setTitle(R.string.assault_alarm)
                            .setMessage(R.string.beacon_alarm_will_be_sent_soon)
                            .setCancelButton(R.string.cancel, dialogCancelListener)
                            .show2();

                    beaconService.sendBeaconNotification();
                    toggleEmergencyIcon();
                    // Blinking starts 250 ms after confirmation and reschedules itself in
                    // blinkTask.
                    handler.postDelayed(blinkTask, 250);
                    // Registering the callback lets onReady update the dialog once the service
                    // reports the alarm as sent.
                    beaconService.callback = beaconCallback;
                } else if(beaconState == AlarmState2.STATE_CONFIRMING) {
                }
            } else {
                showError(R.string.login_no_connection);
            }
        }

        // After handling, the result of the superclass is returned for every item.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Can be called repeatedly; a null dialog is skipped and the field is cleared either way.
     */
    private void dismissAlarmDialog() {
        if(emergencyDialog != null) {
            emergencyDialog.dialog.dismiss();
        }
        emergencyDialog = null;
    }

    /**
     * Holds one of the AlarmState2 constants and starts at IDLE.
     */
    private int beaconState = AlarmState2.STATE_IDLE;
    /**
     * The parity of blinkCount picks the icon; ticks counts blinkTask runs and limits how long the
     * blinking lasts.
     */
    private int blinkCount;
    private int ticks;

    /**
     * An odd count shows the red icon and an even count the normal one; after a reset the first
     * toggle makes blinkCount 1, so the icon turns red.
     */
    private void toggleEmergencyIcon() {
        blinkCount++;

        if(blinkCount % 2 == 0) {
            emergencyMenuItem.setIcon(getEmergencyIcon());
        } else {
            emergencyMenuItem.setIcon(R.drawable.ic_dialog_alert_red);
        }
    }

    private int getEmergencyIcon() {
        int icon = R.drawable.ic_dialog_alert_white;
        if(altIcons) {
            icon = R.drawable.ic_dialog_alert_alt;
        }
        return icon;
    }

    /**
     * Setting the count back to 0 makes the next toggle start with red again.
     */
    private void resetEmergencyIcon() {
        blinkCount = 0;
        if(emergencyMenuItem != null) {
            emergencyMenuItem.setIcon(getEmergencyIcon());
        }

    }

    private void openAlarmActivity(View view) {
        Intent intent = new Intent(this, AlarmActivity.class);
        // CLEAR_TOP brings an existing AlarmActivity forward instead of stacking a new one; the
        // "disable_drawer" extra is read by DrawerActivity to lock its drawer.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("disable_drawer", true);
        intent.putExtra("alarm_badge_clicked", true);
        startActivity(intent);
    }

    /**
     * Called from both onCreateOptionsMenu and applyAppRestrictions, so any earlier subscription
     * is disposed first to keep a single one.
     */
    private void subscribeAlarms() {
        if(alarmSubscription != null && !alarmSubscription.isDisposed()) {
            alarmSubscription.dispose();
        }

        alarmSubscription = dataManager.getAlarms(AlarmStatus.Unhandled).asFlowable()
                .subscribe(this::updateAlarmBadge);
    }

    private void updateAlarmBadge(RealmResults alarms) throws Exception {
        setBadgeCount(alarmBadge, alarms);
    }

    private void openMessages(View view) {
        navigator.navigateToMessages();
    }

    private Disposable messageSubscription;

    /**
     * The message entry is made visible once there is at least one unread message; a later count
     * of zero only hides the badge.
     */
    private void updateMessageBadge(RealmResults messages) throws Exception {
        if(messageMenuItem != null && !messageMenuItem.isVisible()) {
            if(messages.size() > 0) {
                messageMenuItem.setVisible(true);
            }
        }
        setBadgeCount(messageBadge, messages);
    }

    /**
     * The service reset is skipped while CONFIRMING, so an alarm already being sent is not reset.
     * The local state, dialog, icon, timers and tick count are cleared in every case.
     */
    @Override public void onSessionPaused() {

        if(beaconService != null
                && beaconState != AlarmState2.STATE_CONFIRMING) {
            beaconService.reset();
        }
        beaconState = AlarmState2.STATE_IDLE;
        dismissAlarmDialog();
        resetEmergencyIcon();
        handler.removeCallbacks(stateResetTask);
        handler.removeCallbacks(blinkTask);
        ticks = 0;

        if(beaconBound){
            if(beaconService != null){
                // The callback is cleared before unbinding so the service stops calling into the
                // paused activity.
                beaconService.callback = null;
            }
            unbindService(beaconConnection);
            beaconBound = false;
            Timber.d("Unbinding from BeaconService.");
        }
        alarmSubscription.dispose();

        if(messageSubscription != null) {
            messageSubscription.dispose();
        }

        // Closes the lock search dialog if it is still showing when the session pauses.
        if(lockSearchFragment.isAdded()) {
            lockSearchFragment.dismiss();
        }
    }

    /**
     * Runs on each resume with a valid session. Binding is asynchronous and beaconService stays
     * null until onServiceConnected, so an emergency press before that does nothing in IDLE.
     */
    @Override protected void applyAppRestrictions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if(!beaconBound) {
                Intent beaconServiceIntent = new Intent(this, BeaconService.class);
                bindService(beaconServiceIntent, beaconConnection, BIND_AUTO_CREATE);
                Timber.d("Binding to BeaconService.");
            } else {
                Timber.d("already Binded to BeaconService.");
            }
        }
        subscribeAlarms();

        // The presenter is given this activity before it refreshes the toolbar.
        connectionStatus.activity = this;
        connectionStatus.updateToolbar();
    }

    @Override
    public final void unlockPerson() {
        showDialogFragment(lockSearchFragment);
    }

    /**
     * Acts only if the state is still PRESSED; once a second press has moved it to CONFIRMING,
     * this task leaves it alone.
     */
    Runnable stateResetTask = new Runnable() {
        @Override
        public void run() {
            if(beaconState == AlarmState2.STATE_PRESSED) {
                beaconState = AlarmState2.STATE_IDLE;
                beaconService.reset();
                dismissAlarmDialog();
                resetEmergencyIcon();
            }
        }
    };

    /**
     * Reschedules itself every 250 ms while CONFIRMING, for at most 40 ticks (40 × 250 ms = 10 s),
     * and then resets. If cancel or onReady has already left CONFIRMING, the next tick resets at
     * once.
     */
    private Runnable blinkTask = new Runnable() {

        @Override
        public void run() {
            ticks++;
            toggleEmergencyIcon();
            if(beaconState == AlarmState2.STATE_CONFIRMING && ticks < 40) {
                handler.postDelayed(this, 250);
            } else {
                beaconState = AlarmState2.STATE_IDLE;
                beaconService.reset();
                dismissAlarmDialog();
                resetEmergencyIcon();
                ticks = 0;
            }
        }
    };


    //beacon emergency background service
    private ServiceConnection beaconConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Timber.d("Attached to BeaconService.");
            // The binder is cast to the service's LocalBinder, which gives direct access to the
            // service object.
            BeaconService.LocalBinder binder = (BeaconService.LocalBinder)service;
            beaconService = binder.getService();
            beaconBound = true;
            beaconService.callback = beaconCallback;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service connection is lost unexpectedly; the reference
            // is dropped so presses no longer reach the old service.
            beaconBound = false;
            beaconService = null;
            Timber.d("Disconnected from BeaconService.");
        }
    };

    /**
     * Cancel returns to IDLE, resets the service, closes the dialog and restores the icon.
     */
    private MasterDialog.DialogCancelListener dialogCancelListener = new MasterDialog.DialogCancelListener() {
        @Override
        public void onDialogCancel() {
            beaconState = AlarmState2.STATE_IDLE;
            beaconService.reset();
            dismissAlarmDialog();
            resetEmergencyIcon();
        }
    };

    /**
     * onReady removes the cancel button, shows the sent message, and after 2000 ms dismisses the
     * dialog and returns everything to IDLE.
     */
    private BeaconService.BeaconCallback beaconCallback = new BeaconService.BeaconCallback() {
        @Override
        public void onReady() {
            if(emergencyDialog != null) {
                emergencyDialog.hideCancelButton();
                emergencyDialog.setMessage(R.string.beacon_alarm_have_been_sent);

                new Handler().postDelayed(this::dismissAndReset, 2000);
            }
        }

        private void dismissAndReset() {
            // The UI and state reset is skipped if the activity was destroyed during the 2-second
            // delay.
            if(!isDestroyed()) {
                if(emergencyDialog != null) {
                    emergencyDialog.dialog.dismiss();
                }
                beaconState = AlarmState2.STATE_IDLE;
                beaconService.reset();
                dismissAlarmDialog();
                resetEmergencyIcon();
            }
        }
    };

    /**
     * For example, 3 results show "3"; 0 hides the badge as INVISIBLE, which keeps its layout
     * space. A null badge (menu not yet created) is skipped.
     */
    private static void setBadgeCount(TextView badgeView, List<?> countsList) {
        if(badgeView != null) {
            int counts = countsList.size();

            if(counts > 0) {
                badgeView.setText(String.valueOf(counts));
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Refreshes the toolbar through the presenter; the menu icons change when onPrepareOptionsMenu
     * next runs.
     */
    public final void setAltIcons(boolean altIcons) {
        this.altIcons = altIcons;
        connectionStatus.activity = this;
        connectionStatus.updateToolbar();
    }

    /**
     * Plain int constants for beaconState.
     */
    final static class AlarmState2 {
        protected AlarmState2() {
        }

        public static final int STATE_IDLE = 1;
        public static final int STATE_PRESSED = 2;
        public static final int STATE_CONFIRMING = 3;

        private static final int[] VALUES = {1, 2, 3};
    }
}
