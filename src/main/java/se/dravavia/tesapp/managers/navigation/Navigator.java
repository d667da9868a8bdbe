package se.dravavia.tesapp.managers.navigation;

import android.content.DialogInterface;

import java.util.List;

import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Parameter;
import se.dravavia.tesapp.fragments.lockscan.LockSearchFragment;
import se.dravavia.tesapp.fragments.relay.VisitNameDialog;
import se.dravavia.tesapp.util.DialogHelper;
import se.dravavia.tesapp.views.dialogs.ReasonPickerDialog;
import se.dravavia.tesapp.views.dialogs2.MasterDialog;
import se.dravavia.tesapp.views.personinfo.ParameterItem;

/**
 * Screen and dialog transitions used by the app. Callers don't need to know whether a target opens
 * as a fragment, a dialog or a new activity.
 */
public interface Navigator {
    /**
     * Shows an error dialog. title is passed on as the alert code and id as the icon.
     */
    void navigateToAlert(int title, String message, int id);

    void navigateToMessages();

    void navigateToMessage(String messageId);

    void navigateToCallInfo(List<String> phoneNumbers, String name);

    /**
     * browseMode is passed unchanged to the work-shift screen.
     */
    void navigateToOngoingLss(String id, boolean browseMode);

    void navigateToLockSettings(String personId, String lockId, String alarmId);

    /**
     * Navigate to an Alarm
     *
     * @param alarmId Id of the alarm to navigate to
     */
    void navigateToAlarm(String alarmId, boolean finishActivity);

    void navigateToLssActivity();

    /**
     * Navigate to a Person
     *
     * @param personId Id of the person to navigate to
     */
    void navigateToPerson(String personId);

    /**
     * Shows a picker of alarm reasons. The choice comes back through callback, not as a return
     * value.
     */
    void navigateToAlarmReason(List<ParameterItem> parameters, ReasonPickerDialog.ReasonCallback callback);

    /**
     * Navigate to the settings of a lock
     */
    void navigateToLockSettingsActivity(String lockId);

    /**
     * Navigate to a dialog for downloading an app
     *
     * @param location The location where the apk is
     * @param version  The apk version
     */
    void navigateToDownloadDialog(String location, String version);

    /**
     * Navigate to the main activity of the application
     */
    void navigateToMainActivity();

    /**
     * Navigate to the login settings
     */
    void navigateToLoginSettings();

    /**
     * Navigate to the login screen
     */
    void navigateToLogin();

    /**
     * Navigate to service selection fragment
     *
     * @param personId the person to start the service with
     */
    void navigateToServiceSelection(String personId);

    /**
     * Opens the timeline overview. navigateToTimelineMain opens the approval view instead.
     */
    void navigateToTimeline();

    void navigateToTimelineMain();

    /**
     * Shows the timeline of the colleague with this id, outside approve mode.
     */
    void navigateToColleague(String id);

    void navigateToVisit(String visitId);

    /**
     * Navigate up in the Activity/Fragment Stack
     * Equal functionality as pressing the back button
     */
    void navigateUp();

    /**
     * Navigate to person selection fragment
     *
     * @param personId the person to start the service with
     */
    void navigateToPersonSelection(String personId);

    /**
     * Navigate to relay playback
     */
    void navigateToRelayPlayback(String visitId);

    void navigateToRelayRecord(String visitId);

    void navigateToRegisterRfid(String personId);

    /**
     * Opens the address in an external map app. An empty street address only produces a warning.
     */
    void showMapAddress(String streetAddress, String postalCode, String city);

    /**
     * Navigate to the lock activity
     */
    void navigateToLockActivity(String lockId);

    void navigateToTagReader();

    /**
     * Does nothing when the activity is finishing or destroyed, so in that case the listener is
     * never called.
     */
    void showAlertDialog(int title, int message, DialogInterface.OnDismissListener listener);

    /**
     * Navigate to the lock upgrade
     */
    void navigateToLockUpgrade(LockInfo lockInfo);

    /**
     * Navigate to a parameter selection dialog
     *
     * @param title      Title of the dialog
     * @param parameters The parameters
     * @param listener   Selection listener
     */
    void showParameters(int title, List<Parameter> parameters, DialogHelper.ParameterSelectionListener listener);

    /**
     * Navigate to the personnel activity view
     */
    void navigateToPersonnel(String itemId);

    /**
     * Navigate to a relay dialog for having a visit name
     *
     * @param relayVisitName The dialog content
     * @param parameters     The visit name parameters
     * @param callback       Callback for the dialog result
     */
    void showVisitNameDialog(String relayVisitName, List<Parameter> parameters, VisitNameDialog.VisitNameCallback callback);

    /**
     * Show a selection dialog
     *
     * @return the dialog
     */
    MasterDialog showSelectionDialog(final int title, final int message, boolean warning, DialogHelper.YesNoListener listener);

    /**
     * Show an information dialog about password expiry
     *
     * @param days Amount of days remaining until expiration
     */
    void showPasswordExpiryWarning(int days);

    /**
     * Navigate to the KeyChain dialog
     */
    void navigateToKeyChainDialog(String lockId);

    /**
     * Unlike navigateToKeyChainDialog, this reports the chosen lock to listener. version is passed
     * to the search dialog unchanged.
     */
    void showKeyChainDialog(String lockId, LockSearchFragment.LockSelectionListener listener, int version);

    /**
     * Places the call directly rather than opening the dialer, so the app needs the phone-call
     * permission.
     */
    void callNumber(String number);

    void navigateToChatList(String id);
}
