/*
 * Reacts to connection status callbacks by recoloring and retitling the hosting activity's action
 * bar. It counts consecutive disconnects, and for users with alarm module access every third one
 * triggers the reconnect handler. The connected flag and reinstallPending together choose one of
 * three toolbar states: disconnected, no alarms or normal, with disconnected taking priority. All
 * toolbar and reconnect work is posted through the handler instead of running on the caller's
 * thread. refreshStatus only arms reinstallCheck; running that check shows the reinstall dialog
 * when shouldReinstall holds, sets reinstallPending and refreshes the toolbar.
 */
package se.dravavia.tesapp.actions;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.view.View;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.android.network.incoming.responses.login.Role;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.base.BeaconAlarmActivity;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.AlarmPlayer;
import se.dravavia.tesapp.tesrest.AlarmConnectionMonitor;
import se.dravavia.tesapp.util.MainHandler;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;

public final class ConnectionStatusPresenter implements AlarmConnectionMonitor.ConnectionListener {

    public final MainHandler handler;
    private final AccessControl permissions;

    private final AlarmPlayer reconnectManager;

    /**
     * Assigned from outside; showDisconnected and showNormal do nothing while it is null, and the
     * reinstall dialog and settings launch use it directly.
     */
    public BeaconAlarmActivity activity;

    /**
     * Starts true, so the toolbar counts as connected until the first status callback arrives.
     */
    private boolean connected = true;

    /**
     * Set to true only by showReinstallDialog in this class; while connected it switches the
     * toolbar to the no-alarms state.
     */
    public boolean reinstallPending = false;

    private MasterDialog reinstallDialog;

    /**
     * Counts disconnect reports in a row from users with alarm access, and is reset to zero by any
     * other report and after reaching three.
     */
    private int disconnectCount = 0;

    /**
     * Public so the owner can run the stored check at a time of its choosing.
     */
    public Runnable reinstallCheck;

    public ConnectionStatusPresenter(final AccessControl permissions, final AlarmPlayer reconnectManager, final MainHandler handler) {
        this.permissions = permissions;
        this.reconnectManager = reconnectManager;
        this.handler = handler;
    }

    @Override
    public void onConnectedStatusChanged(final boolean currenctConnectionStatus) {
        connected = currenctConnectionStatus;

        // Example: three false reports in a row give counts 1, 2, 3; the third resets the count to
        // 0 and posts onRepeatedDisconnect once. A true report in between resets the count to 0,
        // so the sequence starts over.
        if(!connected && permissions.hasModuleAccess(Module.Alarm)){
            disconnectCount++;

            if(disconnectCount == 3) {
                disconnectCount = 0;
                handler.post(reconnectManager::onRepeatedDisconnect);
            }
        } else {
            disconnectCount = 0;
        }

        // The toolbar is refreshed on every callback, including a repeat of the same status.
        updateToolbar();
    }

    /**
     * Order matters: a lost connection overrides a pending reinstall, and the normal look is used
     * only when neither applies.
     */
    public void updateToolbar(){
        if(!connected){
            handler.post(this::showDisconnected);
        } else if(reinstallPending){
            handler.post(this::showNoAlarms);
        } else {
            handler.post(this::showNormal);
        }
    }

    private void showDisconnected(){
        // Users without alarm module access keep their current toolbar even while disconnected.
        if(!permissions.hasModuleAccess(Module.Alarm)) {
            return;
        }

        if(activity != null) {
            final ActionBar actionBar = activity.getDelegate().getSupportActionBar();

            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.button_red_color_active)));
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setTitle(R.string.toolbar_title_disconnected);
            }
        }
    }

    private void showNormal() {
        if (activity != null) {
            final ActionBar actionBar = activity.getDelegate().getSupportActionBar();

            if (actionBar != null) {
                final ActionBar coloredBar = activity.getDelegate().getSupportActionBar();
                if (coloredBar != null) {
                    // The activity's altIcons flag picks between the app background color and the
                    // theme's primary color.
                    if (activity.altIcons) {
                        coloredBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.app_bg)));
                    } else {
                        coloredBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.theme_primary)));
                    }
                }
                // The options menu is rebuilt and the title hidden, undoing what the disconnected
                // and no-alarms states set.
                activity.getDelegate().invalidateOptionsMenu();
                actionBar.setDisplayShowTitleEnabled(false);
            }
        }
    }

    /**
     * This only stores the check. The reinstall dialog appears only when something later runs
     * reinstallCheck.
     */
    public void refreshStatus() {
        reinstallCheck = this::showReinstallDialog;
    }

    private void showReinstallDialog() {
        if (shouldReinstall()){
            // Set before updateToolbar below so the refresh picks the no-alarms state, unless the
            // connection is down.
            reinstallPending = true;

            // Opens the system app-details screen for this app's package, where the user can
            // manage the installed app.
            final Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri packageUri = Uri.parse("package:se.dravavia.dm80app");

            settingsIntent.setData(packageUri);

            reinstallDialog = new MasterDialog(activity)
                    .setTitle(R.string.app_reinstall_title)
                    .setMessage(R.string.app_reinstall_dialog)
                    .setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.ok, v -> launchSettings(settingsIntent, v), true);

            reinstallDialog.show();

            // The toolbar is refreshed only when the dialog was actually shown.
            updateToolbar();
        }
    }

    private void launchSettings(Intent intent, View v) {
        activity.startActivity(intent);
    }

    /**
     * All three must hold: alarm operator role, alarm module access and no FCM token in the login
     * session.
     */
    private boolean shouldReinstall(){
        return permissions.hasRole(Role.AlarmOp) &&
                permissions.hasModuleAccess(Module.Alarm) &&
                permissions.loginSession.getFcmToken() == null;
    }

    private void showNoAlarms(){
        final ActionBar actionBar = activity.getDelegate().getSupportActionBar();

        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, R.color.button_red_color_active)));
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(R.string.toolbar_no_alarms);
        }
    }
}
