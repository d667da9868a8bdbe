/*
 * Builds the drawer screen on top of the beacon alarm activity. setupActionBar sets the layout and
 * toolbar, creates the DrawerController, locks it when the intent asks, copies bundled sounds into
 * the public ringtone folder on background threads, and registers a receiver that rebuilds the
 * drawer menu when features change. onStart and onUnresolvedIntent turn notification extras into
 * chat, colleagues or timeline fragments. A back stack listener pops chat and stray colleagues
 * fragments when the user goes back. Logout first asks about visits to approve, then about unsent
 * messages, then asks for confirmation.
 */
package se.dravavia.tesapp.activities.base;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.CallSuper;
import android.support.v7.widget.Toolbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.errors.LogoutAssistant;
import se.dravavia.tesapp.data.models.Department;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.TesFeature;
import se.dravavia.tesapp.fragments.UnsentMessagesDialog;
import se.dravavia.tesapp.fragments.chat.ChatFragment;
import se.dravavia.tesapp.fragments.colleagues.ColleaguesFragment;
import se.dravavia.tesapp.fragments.login.DepartmentDialog;
import se.dravavia.tesapp.fragments.main.timeline.TimelineFragment2;
import se.dravavia.tesapp.fragments.settings.SettingsFragment;
import se.dravavia.tesapp.util.DialogHelper;
import se.dravavia.tesapp.views.drawer.DrawerController;

/**
 * Abstract class which creates an Activity with a {@link DrawerController}.
 */
public abstract class DrawerActivity extends BeaconAlarmActivity
        implements DrawerController.DrawerCallbacks {

    /**
     * Taken from the "disable_drawer" extra, which the alarm badge intent sets.
     */
    protected boolean drawerDisabled;

    /**
     * The back stack size at the previous change; a smaller current size means an entry was
     * popped.
     */
    private int backStackCount;
    /**
     * The ColleaguesFragment seen on a forward change; on a pop, any other ColleaguesFragment left
     * visible is popped as well.
     */
    private Fragment detailFragment;

    protected DrawerController drawer;

    private MenuRefreshReceiver updateReceiver = new MenuRefreshReceiver();

    @CallSuper @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener runs after every back stack change, forward or back.
        getFragmentManager().addOnBackStackChangedListener(this::refreshBackStack);
    }

    // If the user navigates back in the backstack we check so that there is no illegal fragments
    // in the fragment container afterwards
    private void refreshBackStack() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        // Example: the stored count is 3 and the manager now reports 2, so this is a back
        // navigation and a chat left in the container is popped too.
        if(backStackCount > getFragmentManager().getBackStackEntryCount()) {
            if(fragment instanceof ChatFragment) {
                getFragmentManager().popBackStack();
            }
            if(fragment instanceof ColleaguesFragment && detailFragment != fragment) {
                detailFragment = null;
                getFragmentManager().popBackStack();
            }
        } else {
            if(fragment instanceof ColleaguesFragment) {
                detailFragment = fragment;
            }
        }

        // Stored after handling so the next change is compared with this size.
        backStackCount = getFragmentManager().getBackStackEntryCount();
    }

    /**
     * Rebuilds the drawer entries when the feature update broadcast arrives; it does nothing
     * before setupActionBar creates the drawer or while it has no menu adapter.
     */
    public final class MenuRefreshReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if(DrawerActivity.this.drawer != null) {
                DrawerController drawer = DrawerActivity.this.drawer;
                if(drawer.menuAdapter != null) {
                    drawer.menuAdapter.clear();
                    drawer.menuAdapter.addAll(drawer.buildMenuItems());
                    drawer.menuAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @CallSuper @Override public void onStart() {
        super.onStart();
        // Runs on every start, so handled extras are removed from the intent to keep a restart
        // from opening the same fragment again.
        processIntent(getIntent());
    }

    @Override public void onUnresolvedIntent(Intent intent) {
        processIntent(intent);
    }

    /**
     * Checks if there is an Intent related to the colleague feature or to a missed visit.
     *
     * @param intent The Intent.
     */
    private void processIntent(Intent intent) {
        // When both flags are set, the colleague notification wins.
        if(intent.getBooleanExtra("NOTIFICATION_TO_COLLEAGUE", false)) {
            handleColleagueNotification(intent);
            intent.removeExtra("NOTIFICATION_TO_COLLEAGUE");
        } else if(intent.getBooleanExtra("NOTIFICATION_MISSED_VISIT", false)) {
            pushFragment(new TimelineFragment2());
            intent.removeExtra("NOTIFICATION_MISSED_VISIT");
        }
    }

    private void handleColleagueNotification(Intent intent) {
        String from = intent.getStringExtra("NOTIFICATION_FROM_A_COLLEAGUE");
        // With a sender the chat with that sender opens; without one the colleagues list opens,
        // unless it is already displayed, so it is not pushed twice.
        if(from != null) {
            pushFragment(ChatFragment.newInstance(from));
        }  else {
            if(!(getFragmentManager().findFragmentById(R.id.fragment_container)
                    instanceof ColleaguesFragment)) {
                pushFragment(new ColleaguesFragment());
            }
        }
    }

    @CallSuper @Override protected final void setupActionBar() {
        // The layout must be set before the toolbar is looked up, and the toolbar must be the
        // action bar before the superclass setup runs.
        setContentView(R.layout.drawer_layout);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        if(getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
        super.setupActionBar();

        // Department switching is offered only when the data is usable and there is more than one
        // department.
        boolean multipleDepartments = dataManager.isUsable() && dataManager.getDepartments().size() > 1;
        drawer = new DrawerController(this, modules, loginManager, featureChecker,
                appComponent.getActivityContext());
        drawer.setupDrawer(multipleDepartments);

        drawerDisabled = getIntent().getBooleanExtra("disable_drawer", false);

        drawer.setDrawerLocked(drawerDisabled);

        // Each call starts its own thread, so these six copies run in parallel without blocking
        // the UI.
        playRingtoneAsync("Quantum_bell", R.raw.quantum_bell, "mp3");
        playRingtoneAsync("DravaviaAlarmSignal", R.raw.alarm, "wav");
        playRingtoneAsync("alarm1", R.raw.alarm1, "mp3");
        playRingtoneAsync("alarm2", R.raw.alarm2, "mp3");
        playRingtoneAsync("alarm3", R.raw.alarm3, "mp3");
        playRingtoneAsync("alarm4", R.raw.alarm4, "mp3");

        registerReceiver(updateReceiver, new IntentFilter("com.dravavia.tesapp.update.features"));

    }

    /**
     * Locks the drawer from being able to show it.
     *
     * @param disabled Disabled indicator.
     */
    public final void setDrawerDisabled(boolean disabled) {
        // Needs the drawer that setupActionBar creates.
        drawerDisabled = disabled;
        drawer.setDrawerLocked(drawerDisabled);
    }

    @Override public void onBackPressed() {
        DrawerController drawer = this.drawer;
        // Back closes an open drawer first; otherwise the DrawerController handles back
        // navigation.
        if(drawer.drawerLayout.isDrawerOpen(android.support.v4.view.GravityCompat.START)) {
            drawer.drawerLayout.closeDrawers();
        } else {
            drawer.navigateBack();
        }
    }

    @CallSuper @Override public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(updateReceiver);
    }

    @Override public final void onSettingsSelected() {
        pushFragment(new SettingsFragment());
    }

    @Override public final void onLogoutSelected() {
        // With visit approval on and visits pending, the user is offered the timeline instead of
        // logging out.
        final boolean approveVisits = featureChecker.hasFeature(TesFeature.VisitApproval)
                && dataManager.hasVisitsToApprove();

        if (approveVisits) {
            navigator.showSelectionDialog(R.string.approve_visits, R.string.approve_visits_message,
                    false, new DialogHelper.YesNoListener() {
                @Override
                public final void onYes() {
                    // Which timeline screen opens depends on the SeparateDoneVisit feature.
                    if(featureChecker.hasFeature(Dm80Feature.SeparateDoneVisit)) {
                        navigator.navigateToTimeline();
                    } else {
                        navigator.navigateToTimelineMain();
                    }
                }

                /**
                 * Called when the No-button is pressed.
                 */
                @Override
                public final void onNo() {
                    // Declining to approve continues with the normal logout checks.
                    confirmLogout();
                }
            });
        } else {
            confirmLogout();
        }
    }

    public final void showBackIcon() {
        drawer.setStatusBarColor(R.drawable.ic_ab_back_alt, R.color.app_bg);
    }

    private void confirmLogout() {
        // Stored messages for the current personnel id lead to the unsent messages dialog, whose
        // callback logs out; otherwise a plain confirmation is shown.
        if(dataManager.hasStoredMessages(loginManager.getPersonnelId())) {
            showUnsentMessagesDialog();
        } else {
            showLogoutDialog();
        }
    }

    private void showUnsentMessagesDialog() {
        // Show dialog if there are messages that have not been sent yet
        new UnsentMessagesDialog(this, appComponent.getRealmFactory(),
                loginManager.getPersonnelId(),
                () -> performLogout());
    }

    private void showLogoutDialog() {
        // Logout
        navigator.showSelectionDialog(R.string.logout, R.string.logout_message, false,
                new DialogHelper.YesNoListener() {
            @Override
            public void onYes() {
                performLogout();
            }

            @Override
            public void onNo() {

            }
        });
    }

    private void performLogout() {
        LogoutAssistant.logout(this);
    }

    public final void showDepartmentDialog() {
        // Analytics events record opening, selecting and cancelling separately.
        analytics.sendEvent("General", "Change Department", "Open Dialog");

        new DepartmentDialog(this, appComponent.getLoginService().dataManager.getDepartments(),
                new DepartmentDialog.DepartmentListener() {
                    @Override
                    public void onDepartmentSelected(Department department) {
                        analytics.sendEvent("General", "Change Department",
                                "Department Selected");
                        // Sets the department, resubscribes colleagues, and then navigates from
                        // this activity so the screens reload for the new department.
                        appComponent.getLoginService().setDepartment(department);
                        appComponent.getLoginService().subscribeColleagues();
                        appComponent.getActivityContext().navigate(DrawerActivity.this);
                    }

                    @Override
                    public void onCancel() {
                        analytics.sendEvent("General", "Change Department", "Cancel");
                    }
                }).show();
    }

    /////////////// Ringtones //////////////////////
    /**
     * @param name The ringtone name.
     * @param soundFileResId The sound resource.
     * @param type The file extension of the sound.
     */
    private void playRingtoneAsync(String name, int soundFileResId, String type) {
        // The caller does not wait and receives no result; saveRingtone runs on the new thread.
        new Thread(() -> saveRingtone(name, type, soundFileResId)).start();
    }

    private void saveRingtone(String name, String type, int soundFileResId) {

        // The file is written to the public ringtones directory, which is created if missing.
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        File outFile = new File(path, name + "." + type);
        path.mkdirs();

        // An existing file is left alone, so each sound is copied only once per device.
        if(!outFile.exists()) {
            try (InputStream in = getResources().openRawResource(soundFileResId);
                 FileOutputStream out = new FileOutputStream(outFile)) {
                byte[] buff = new byte[in.available()];
                in.read(buff);
                out.write(buff);
                in.close();
                out.close();

                // Registers the file with MediaStore as a ringtone, with a MIME type such as
                // "audio/mp3".
                String mimeType = "audio/" + type;
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, outFile.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
                values.put(MediaStore.MediaColumns.SIZE, outFile.length());
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(outFile.getAbsolutePath());
                getContentResolver().insert(uri, values);
            } catch(Exception e) {
                // The ringtone is not saved; ignored
                outFile.delete();
            }
        }
    }
}
