/*
 * Implements each Navigator destination for one BaseActivity. Each method pushes, replaces or
 * shows a fragment on that activity, builds and shows a dialog on it, or starts another activity
 * or a system intent from it. Both fields are set once in the constructor: the host activity, and
 * a separate errors-package Navigator to which navigateToMainActivity hands off. A few
 * destinations branch on the host's concrete class: they push a fragment when already inside the
 * matching activity and start that activity otherwise. Most methods log the destination through
 * Timber before acting.
 */
package se.dravavia.tesapp.managers.navigation;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.List;

import timber.log.Timber;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.activities.AlarmActivity;
import se.dravavia.tesapp.activities.ChangePasswordActivity;
import se.dravavia.tesapp.activities.LockActivity;
import se.dravavia.tesapp.activities.LssActivity;
import se.dravavia.tesapp.activities.base.BaseActivity;
import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.fragments.alarm.AlarmFragment;
import se.dravavia.tesapp.fragments.chat.ChatFragment;
import se.dravavia.tesapp.fragments.lockinstall.LockInstallFragment;
import se.dravavia.tesapp.fragments.lockscan.LockSearchFragment;
import se.dravavia.tesapp.fragments.lockinstall2.LockSettingsFragment;
import se.dravavia.tesapp.fragments.login.AppDownloadFragment;
import se.dravavia.tesapp.fragments.login.LoginFragment;
import se.dravavia.tesapp.fragments.login.LoginSettingsFragment;
import se.dravavia.tesapp.fragments.lssworkshift.LssWorkShiftFragment;
import se.dravavia.tesapp.fragments.main.timeline.ApproveTimelineFragment;
import se.dravavia.tesapp.fragments.main.timeline.TimelineFragment;
import se.dravavia.tesapp.fragments.main.timeline.TimelineFragment2;
import se.dravavia.tesapp.fragments.messages.MessageDialog;
import se.dravavia.tesapp.fragments.messages.MessageListFragment;
import se.dravavia.tesapp.fragments.person.PersonInfoFragment;
import se.dravavia.tesapp.fragments.person.RfidRegistrationFragment;
import se.dravavia.tesapp.fragments.personnelactivity.PersonnelActivityFragment;
import se.dravavia.tesapp.fragments.relay.RelayPlaybackDialog;
import se.dravavia.tesapp.fragments.relay.RelayRecordFragment;
import se.dravavia.tesapp.fragments.relay.VisitEditFragment;
import se.dravavia.tesapp.fragments.relay.VisitNameDialog;
import se.dravavia.tesapp.fragments.persons.PersonSelectionFragment;
import se.dravavia.tesapp.fragments.service.ServiceSelectionFragment;
import se.dravavia.tesapp.fragments.settings.TagReaderFragment;
import se.dravavia.tesapp.util.DialogHelper;
import se.dravavia.tesapp.views.dialogs.ReasonPickerDialog;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.personinfo.ParameterItem;

public final class NavigatorImpl implements Navigator {
    /**
     * The host for every fragment, dialog and intent started here, and the Context given to the
     * dialogs and adapters built here.
     */
    private BaseActivity activity;
    /**
     * Used only by navigateToMainActivity, which the password warning's cancel path also reaches,
     * and is passed the host activity.
     */
    private se.dravavia.tesapp.activities.errors.Navigator mainManager;

    public NavigatorImpl(BaseActivity activity, se.dravavia.tesapp.activities.errors.Navigator mainManager) {
        this.activity = activity;
        this.mainManager = mainManager;
    }

    /**
     * Navigate to messages
     */
    @Override
    public void navigateToMessages() {
        Timber.i("Navigating to Messages");
        activity.pushFragment(new MessageListFragment());
    }

    @Override
    public void navigateToMessage(String messageId) {
        Timber.i("Navigating to Message with ID %s",messageId);
        activity.showDialogFragment(MessageDialog.newInstance(messageId));
    }

    @Override
    public void navigateToCallInfo(List<String> phoneNumbers, String name) {
        Timber.i("Navigating to CallInfo title=%s numbers=%s", name, phoneNumbers);
        // An empty list shows a warning instead of an empty dialog. Otherwise each number becomes
        // a row, and no row is preselected because INVALID_POSITION is passed.
        if (phoneNumbers.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.list_item_number, R.id.number, phoneNumbers);
            MasterDialog dialog = new MasterDialog(activity);
            dialog.setTitle(name).setList(adapter, AdapterView.INVALID_POSITION, (parent, view, position, id) -> {
                // The tapped position indexes the same list the adapter shows. So with numbers
                // ["111", "222"], tapping the second row dials "222".
                String number = phoneNumbers.get(position);
                callNumber(number);
                // The dialog is dismissed only after callNumber has started the call intent.
                dialog.dialog.dismiss();
            }).setCancelButton(null).show();
        }else {
            activity.showWarning(R.string.missing_phone_number);
        }
    }

    @Override
    public void navigateToAlert(int alertCode, String information, int iconId) {
        Timber.i("Navigate to Alert");
        activity.showErrorDialog(alertCode, information, iconId);
    }

    @Override
    public void showParameters(int title, List<Parameter> parameters, DialogHelper.ParameterSelectionListener listener) {
        // Delegates fully to DialogHelper with the host activity as context. The listener receives
        // the selection.
        DialogHelper.showParameterDialog(activity, title, parameters, listener);
    }

    @Override
    public void navigateToLockSettings(String personId, String lastState, String action) {
        Timber.i("Navigate to LockSettings for personid %s", action);
        activity.pushFragment(LockSettingsFragment.newInstance(personId, lastState, action));
    }

    @Override
    public void navigateToAlarm(String id, boolean finishActivity) {
        Timber.i("Navigate to Alarm %s", id);
        // Inside AlarmActivity the alarm is pushed as a fragment. From any other activity,
        // AlarmActivity is started with the id wrapped in a one-element alarm_ids array, the
        // drawer disabled, and finishActivity passed along as the finish_activity extra.
        if (activity instanceof AlarmActivity) {
            activity.pushFragment(AlarmFragment.newInstance(id, finishActivity));
        }else {
            Intent intent = new Intent(activity, AlarmActivity.class);
            intent.putExtra("disable_drawer", true);
            intent.putExtra("alarm_ids", new String[]{id});
            intent.putExtra("finish_activity", finishActivity);
            activity.startActivity(intent);
        }
    }

    @Override
    public void navigateToPerson(String personId) {
        Timber.i("Navigate to Person %s", personId);
        activity.pushFragment(PersonInfoFragment.newInstance(personId));
    }

    /**
     * Navigate to alarm reason
     *
     * @param parameters alarm reasons
     * @param callback   callback
     */
    @Override
    public void navigateToAlarmReason(List<ParameterItem> parameters, ReasonPickerDialog.ReasonCallback callback) {
        Timber.i("Navigate to Alarm Reason");
        // Built and shown directly as a plain dialog on the activity, not as a dialog fragment.
        ReasonPickerDialog dialog = new ReasonPickerDialog(activity, parameters, callback);
        dialog.show();
    }

    @Override
    public void navigateToTagReader() {
        Timber.i("Navigate to Tag Reader");
        activity.showDialogFragment(new TagReaderFragment());
    }

    @Override
    public void navigateToLockSettingsActivity(String lockId) {
        // Same branching as navigateToAlarm: inside LockActivity the install fragment is pushed.
        // Elsewhere LockActivity is started through startWithPersonId, with the lock id passed as
        // that argument.
        if (activity instanceof LockActivity) {
            Timber.i("Navigate to Lock Settings by Fragment %s", lockId);
            activity.pushFragment(LockInstallFragment.newInstance(lockId));
        } else {
            Timber.i("Navigate to Lock Settings by Activity %s", lockId);
            BaseActivity.startWithPersonId(activity, LockActivity.class, lockId);
        }
    }

    @Override
    public void navigateToChatList(String id) {
        Timber.i("Navigate to Chat List for %s", id);
        activity.pushFragment(ChatFragment.newInstance(id));
    }

    @Override
    public MasterDialog showSelectionDialog(int title, int message, boolean warning, DialogHelper.YesNoListener listener) {
        // Returns the dialog built by DialogHelper, so the caller keeps a handle to it.
        return DialogHelper.showYesNoDialog(activity, title, message, warning, listener);
    }

    /**
     * Navigate to the KeyChain dialog
     */
    @Override
    public void navigateToKeyChainDialog(String serialNumber) {
        Timber.i("Navigate to KeyChain Dialog %s", serialNumber);
        // Uses the one-argument LockSearchFragment factory. showKeyChainDialog below uses the
        // variant that also takes a selection listener and a version.
        activity.showDialogFragment(LockSearchFragment.newInstance(serialNumber));
    }

    @Override
    public void showKeyChainDialog(String subItem, LockSearchFragment.LockSelectionListener listener, int version) {
        Timber.i("Navigate to KeyChain Dialog %s", subItem);
        activity.showDialogFragment(LockSearchFragment.newInstance(subItem, listener, version));
    }

    @Override
    public void showVisitNameDialog(String dialogMessage, List<Parameter> parameters, VisitNameDialog.VisitNameCallback callback) {
        Timber.i("Navigate to visit name dialog");

        // Like the reason picker, this dialog is constructed and shown directly on the activity.
        VisitNameDialog dialog = new VisitNameDialog(activity, parameters, dialogMessage, callback);
        dialog.show();
    }

    @Override
    public void navigateToServiceSelection(String personId) {
        Timber.i("Navigate to service selection %s", personId);
        activity.pushFragment(ServiceSelectionFragment.newInstance(personId));
    }

    @Override
    public void navigateUp() {
        Timber.i("Navigate up, goBack()");
        activity.onBackPressed();
    }

    @Override
    public void navigateToPersonSelection(String personId) {
        Timber.i("Navigate to Person Selection %s", personId);
        activity.pushFragment(PersonSelectionFragment.newInstance(personId));
    }

    @Override
    public void navigateToRelayPlayback(String visitId) {
        Timber.i("Navigate to Relay playback %s", visitId);
        activity.showDialogFragment(RelayPlaybackDialog.newInstance(visitId));
    }

    @Override
    public void showMapAddress(String streetAddress, String postalCode, String city) {
        Timber.i("Navigate to show map in google maps");

        // A null or empty street address shows a warning and opens nothing. Otherwise a null
        // postal code or city becomes an empty string. For example, "Main St 1", null, "Town"
        // formats to "Main St 1,  Town" with two spaces. That text is URI-encoded into a geo query
        // with zoom level 17.
        if (TextUtils.isEmpty(streetAddress)) {
            activity.showWarning(R.string.no_address);
        } else {
            String fullAddress = String.format("%s, %s %s", streetAddress, postalCode == null ? "" : postalCode, city == null ? "" : city);
            Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(fullAddress) + "&z=17"));
            PackageManager packageManager = activity.getPackageManager();
            // Lists the activities that can handle the implicit intent. Starting it with none
            // would throw ActivityNotFoundException, so an empty result shows an error instead.
            List<ResolveInfo> activities = packageManager.queryIntentActivities(mapIntent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean isIntentSafe = activities.size() > 0;

            if (isIntentSafe) {
                activity.startActivity(mapIntent);
            } else {
                Timber.e("No activity to handle map intent");
                activity.showError(R.string.no_app_for_maps);
            }
        }
    }

    @Override
    public void navigateToRelayRecord(String visitId) {
        Timber.i("Navigate to Relay record %s", visitId);
        activity.showDialogFragment(RelayRecordFragment.newInstance(visitId));
    }

    @Override
    public void navigateToRegisterRfid(String personId) {
        Timber.i("Navigate to Register RFID dialog %s", personId);
        activity.showDialogFragment(RfidRegistrationFragment.newInstance(personId));
    }

    @Override
    public void navigateToLockUpgrade(LockInfo lockInfo){
        Timber.i("Navigate to Lock Upgrade %s", lockInfo.getSerialNumber());
        // Nothing is shown when upgradeLockAddress returns null. Otherwise its result is handed to
        // the activity's upgrade dialog.
        String newestRelease = lockInfo.upgradeLockAddress();
        if (newestRelease!=null) {
            activity.showUpgradeDialog(newestRelease);
        }
    }

    @Override
    public void showAlertDialog(int title, int message, DialogInterface.OnDismissListener listener) {
        Timber.i("Navigate to Alert Dialog");
        // Skips the dialog when the activity is finishing or destroyed, so a late call does not
        // try to attach a dialog to a window that is going away.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            DialogHelper.showAlertDialog(activity, title, message, listener);
        }
    }

    @Override
    public void navigateToLockActivity(String lockId) {
        Timber.i("Navigate to Lock Activity %s", lockId);
        BaseActivity.startWithPersonId(activity, LockActivity.class, lockId);
    }

    @Override
    public void navigateToPersonnel(String itemId) {
        Timber.i("Navigate to Personnel Activity %s", itemId);
        activity.pushFragment(PersonnelActivityFragment.setTitle(itemId));
    }

    @Override
    public void navigateToOngoingLss(String id, boolean browseMode){
        Timber.i("Navigate to ongoing lss %s", id);
        // Uses showFragment with the fixed tag "LssWorkShiftFragment" instead of pushFragment.
        activity.showFragment(LssWorkShiftFragment.newInstance(id, browseMode), "LssWorkShiftFragment");
    }

    @Override
    public void navigateToLssActivity() {
        Timber.i("Navigate to lss activity");
        // Starts LssActivity with the same disable_drawer extra that navigateToAlarm puts on
        // AlarmActivity.
        Intent intent = new Intent(activity, LssActivity.class);
        intent.putExtra("disable_drawer", true);
        activity.startActivity(intent);
    }

    /**
     * Navigate to a  dialog to download an APK from the specified location
     * @param location The location where to find the apk
     * @param version The version of the apk dialog
     */
    @Override
    public void navigateToDownloadDialog(String location, String version) {
        Timber.i("Navigate to download dialog %s", version);
        activity.showDialogFragment(AppDownloadFragment.newInstance(location, version));
    }

    /**
     * Navigate to the Main Activity
     */
    @Override
    public void navigateToMainActivity() {
        Timber.i("Navigate to Main Activity");
        // The errors-package Navigator decides how the main activity is reached. This class only
        // supplies the host activity.
        mainManager.navigate(activity);
    }

    @Override
    public void navigateToLoginSettings() {
        Timber.i("Navigate to Login Settings");
        // The action bar is shown for the settings screen, and navigateToLogin hides it again, so
        // the two stay paired.
        activity.pushFragment(new LoginSettingsFragment());
        activity.getSupportActionBar().show();
    }

    /**
     * Navigate to the login screen
     */
    @Override
    public void navigateToLogin() {
        Timber.i("Navigate to Login");
        // Pops the top entry of the activity's FragmentManager back stack first. The action bar is
        // then hidden and the current fragment replaced by a new login screen.
        activity.getFragmentManager().popBackStack();
        activity.getSupportActionBar().hide();
        activity.replaceFragment(new LoginFragment());
    }

    @Override
    public void showPasswordExpiryWarning(int daysLeft) {
        MasterDialog dialog = new MasterDialog(activity).setTitle(R.string.password_will_expire_title);
        // A positive daysLeft, for example 3, is formatted into the expires-soon message. Zero or
        // a negative count picks the fixed during-the-day message instead.
        if (daysLeft > 0) {
            dialog.setMessage(dialog.context.getString(R.string.will_expire_soon_contain, daysLeft));
        } else {
            dialog.setMessage(R.string.password_expires_during_day);
        }
        // Cancel continues to the main activity, and the primary button opens the change-password
        // screen. Both handlers are method references to the private methods below.
        dialog.setCancelButton(this::onPasswordWarningAction)
            .setPrimaryButton(R.string.change_password, this::onChangePasswordClicked, true)
            .show();
    }

    /**
     * Cancel handler for the password warning. Continuing with the old password goes on to the
     * main activity through mainManager.
     */
    private void onPasswordWarningAction() {
        navigateToMainActivity();
    }

    /**
     * Primary-button handler for the password warning. Starts ChangePasswordActivity from the host
     * activity.
     */
    private void onChangePasswordClicked(View view) {
        ChangePasswordActivity.start(activity);
    }

    /**
     * Navigate to the Visit
     */
    @Override
    public void navigateToVisit(String visitId) {
        // Builds the fragment directly and passes the id in its arguments under visit_id, instead
        // of through a factory method.
        VisitEditFragment fragment = new VisitEditFragment();
        Bundle args = new Bundle();
        args.putString("visit_id", visitId);
        fragment.setArguments(args);
        activity.pushFragment(fragment);
    }

    @Override
    public void navigateToTimeline() {
        // Pushes TimelineFragment2 created with true. navigateToTimelineMain below pushes the
        // approve instance of ApproveTimelineFragment instead.
        activity.pushFragment(TimelineFragment2.newInstance(true));
    }

    @Override
    public void navigateToTimelineMain() {
        activity.pushFragment(ApproveTimelineFragment.newApproveInstance());
    }

    @Override
    public void navigateToColleague(String id) {
        // A colleague's timeline uses TimelineFragment, with approve_mode false and the id under
        // ARG_COLLEAGUE_ID set by hand in its arguments.
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putBoolean("approve_mode", false);
        args.putString("ARG_COLLEAGUE_ID", id);
        fragment.setArguments(args);
        activity.pushFragment(fragment);
    }

    @Override
    public void callNumber(String number) {
        Timber.i("Navigate to call activity %s", number);
        // Keeps digits and a leading plus, so "+1 (555) 010-99" becomes "+155501099". Any other
        // plus is dropped.
        number = number.replaceAll("[^0-9+]", "").replaceAll("(?<=.)\\+", "");

        // ACTION_CALL places the call directly rather than opening the dialer, and Android allows
        // it only with the CALL_PHONE permission. FLAG_ACTIVITY_NEW_TASK is added before the host
        // activity starts it.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
