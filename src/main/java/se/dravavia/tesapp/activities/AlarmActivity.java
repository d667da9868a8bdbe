/*
 * Hosts the alarm screens and decides, from the launching intent, what to show. An emergency
 * launch opens a dialog for each alarm id; exactly one usable id opens that alarm's detail
 * fragment; anything else shows the alarm list. Window flags added through addWindowFlags are
 * cleared by an RxJava delay, which the list's acknowledge and ongoing callbacks restart, or at
 * once when the screen turns off. Later intents arrive through onUnresolvedIntent, which either
 * opens emergency dialogs or rebuilds the back stack around a fresh list. The screen-off receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package se.dravavia.tesapp.activities;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

import java.util.concurrent.TimeUnit;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.DrawerActivity;
import se.dravavia.tesapp.data.models.Alarm;
import se.dravavia.tesapp.fragments.alarm.AlarmFragment;
import se.dravavia.tesapp.fragments.alarmlist.AlarmListFragment;
import se.dravavia.tesapp.views.dialogs.EmergencyAlarmDialog;

/**
 * Displays a fragment that shows an overview over incoming alarms or a fragment with more
 * details for a specific alarm.
 */

public class AlarmActivity extends DrawerActivity implements AlarmListFragment.OngoingListener {
    /**
     * Fragment most recently chosen in onCreate or placed through showFragment;
     * onAlarmDialogDismissed refreshes its adapter only when it is an AlarmListFragment.
     */
    private Fragment currentFragment;
    /**
     * Pending delay that clears the window flags; it is disposed before a new one is scheduled, on
     * screen off and in onDestroy, so at most one is live.
     */
    private Disposable autoDismissTimer;

    /**
     * Set only after registerReceiver has run, so onDestroy does not unregister when onCreate
     * returned early for a missing Alarm module; unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;
    /**
     * On screen off the pending auto-dismiss delay is cancelled and the window flags are cleared
     * immediately rather than waiting for the timer.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_SCREEN_OFF:
                    Timber.i("Screen is off for AlarmActivity");
                    if (autoDismissTimer != null) {
                        autoDismissTimer.dispose();
                    }

                    clearWindowFlags();
                    break;
            }
        }
    };
    /**
     * Fragment last passed to updateFragment, which uses it to decide whether the drawer stays
     * enabled.
     */
    private Fragment visibleFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the Alarm module the activity closes before any receiver is registered or
        // fragment is shown.
        if(!modules.hasModule(Module.Alarm)) {
            finish();
            return;
        }

        Intent intent = getIntent();
        // NFC tag intents go to handleNfcIntent before the alarm extras are read.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            switch (action) {
                case NfcAdapter.ACTION_NDEF_DISCOVERED:
                case NfcAdapter.ACTION_TECH_DISCOVERED:
                case NfcAdapter.ACTION_TAG_DISCOVERED:
                    handleNfcIntent(intent);
                    break;
            }
        }

        // While this activity is in front, the hardware volume keys adjust the alarm stream.
        setVolumeControlStream(AudioManager.STREAM_ALARM);

        // For an emergency launch each id gets its own dialog; removing "alarm_ids" afterwards
        // makes the lookup below return null, so the list is shown behind the dialogs instead of a
        // single alarm.
        if (getIntent().getBooleanExtra("emergency", false)) {
            processIntent(getIntent());
            getIntent().removeExtra("alarm_ids");
        }

        String[] alarmIds = getIntent().getStringArrayExtra("alarm_ids");
        // Only exactly one non-empty id opens the detail fragment. For example, ids {"a","b"} or
        // {""} both fall through to the list. "finish_activity" is forwarded to
        // AlarmFragment.newInstance as given.
        if (alarmIds != null && alarmIds.length == 1 && !TextUtils.isEmpty(alarmIds[0])) {
            currentFragment = AlarmFragment.newInstance(alarmIds[0], getIntent().getBooleanExtra("finish_activity", false));
        } else {
            //Otherwise show the alarms in a list
            currentFragment = new AlarmListFragment();
            ((AlarmListFragment)currentFragment).ongoingListener = this;
        }

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, intentFilter);
        receiverRegistered = true;

        // showFragment places the fragment, and updateFragment then sets the drawer state for it.
        showFragment(currentFragment);
        updateFragment(currentFragment);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(screenOffReceiver);
        }
        if (autoDismissTimer != null) {
            autoDismissTimer.dispose();
        }
    }

    /**
     * Any earlier delay is disposed first, so only the latest call counts. For example, an
     * acknowledgement (10 s) after an ongoing change (120 s) clears the flags 10 s later, not 120.
     */
    private void scheduleAutoDismiss(int autoDismissDelay) {
        if (autoDismissTimer != null) {
            autoDismissTimer.dispose();
        }

        // Emits a single value after autoDismissDelay seconds, delivered on the main thread.
        autoDismissTimer = Observable.just(Boolean.TRUE)
                .delay(autoDismissDelay, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(this::onAutoDismissTimeout);
    }

    /**
     * The emitted value is ignored; only the timing matters.
     */
    private void onAutoDismissTimeout(Boolean aBoolean) throws Exception {
        clearWindowFlags();
    }

    @Override
    public void applyAppRestrictions() {
        super.applyAppRestrictions();

        // The window flags are re-added every time restrictions are applied, which undoes an
        // earlier auto-dismiss clear.
        addWindowFlags();
    }

    @Override
    public final void onUnresolvedIntent(Intent intent) {
        // The flags are added before branching, so both emergency and normal intents restore them.
        boolean emergencyAlarm = intent.getBooleanExtra("emergency", false);

        addWindowFlags();

        if (emergencyAlarm) {
            processIntent(intent);
            return;
        }

        //Show alarm list if the alarm badge was clicked,
        //otherwise only if no alarm fragment is showing
        boolean alarmBadgeClicked = intent.getBooleanExtra("alarm_badge_clicked", false);

        Fragment existingFragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        AlarmListFragment alarmListFragment = new AlarmListFragment();
        alarmListFragment.ongoingListener = this;

        // With the badge clicked, the back stack is popped until popBackStackImmediate returns
        // false and a new list is shown, but only if the container already holds a fragment; an
        // empty container is left as it is.
        if (alarmBadgeClicked) {
            if (existingFragment != null) {
                //Get rid of existing fragments
                while(getFragmentManager().popBackStackImmediate()){};
                showFragment(alarmListFragment);
            }
        } else {
            // Without the badge, an alarm list or alarm detail already on screen is kept. Anything
            // else, including an empty container, is replaced by the fresh list after every
            // back-stack entry has been popped.
            boolean fragmentVisible = existingFragment instanceof AlarmListFragment || existingFragment instanceof AlarmFragment;
            if (!fragmentVisible) {
                //Get rid of existing fragments
                while(getFragmentManager().popBackStackImmediate()){};
                showFragment(alarmListFragment);
            }
        }
    }

    /**
     * Opens one EmergencyAlarmDialog per id and re-adds the window flags for each; nothing happens
     * when "alarm_ids" is absent. Each dialog receives the alarm exactly as dataManager returns
     * it.
     */
    private void processIntent(Intent intent) {
        String[] alarmIds = intent.getStringArrayExtra("alarm_ids");
        if (alarmIds != null) {
            for (String id : alarmIds) {
                Alarm alarm = dataManager.getAlarm(id);

                addWindowFlags();

                EmergencyAlarmDialog dialog = new EmergencyAlarmDialog(alarm, this, appComponent.getSessionManager(), appComponent.getConnectionService(), appComponent.getDomainRepository(), featureChecker);
                dialog.setOnDismissListener(this::onAlarmDialogDismissed);
                dialog.show();
            }
        }
    }

    /**
     * Whenever an emergency dialog closes, a showing list redraws its rows from its adapter's
     * data; a detail fragment is left untouched.
     */
    private void onAlarmDialogDismissed(DialogInterface dialog) {
        if (currentFragment instanceof AlarmListFragment) {

            AlarmListFragment alarmListFragment = (AlarmListFragment)currentFragment;

            alarmListFragment.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps currentFragment in step with what replaceFragment puts in the container.
     */
    private void showFragment(Fragment fragment) {
        currentFragment = fragment;
        replaceFragment(fragment);
    }

    @Override
    public final void onAlarmAcknowledged() {
        // Ten seconds after an acknowledgement the window flags are cleared, unless another call
        // restarts the delay first.
        scheduleAutoDismiss(10);
    }

    @Override
    public final void onOngoingChanged() {
        // An ongoing-state change allows 120 seconds before the window flags are cleared.
        scheduleAutoDismiss(120);
    }

    @Override
    public final boolean isSessionCheckEnabled() {
        return false;
    }

    public final void updateFragment(Fragment fragment) {
        visibleFragment = fragment;

        // The drawer is enabled only when Alarm is the sole module and the list is showing; a
        // detail fragment or any extra module disables it.
        if(modules.hasOnlyModule(Module.Alarm) && visibleFragment instanceof AlarmListFragment) {
            setDrawerDisabled(false);
        } else {
            setDrawerDisabled(true);
        }
    }

    public String toString() {
        return "Alarm Activity";
    }
}
