/*
 * Presenter for the settings screen. attach stores the view and fills it at once with device info,
 * the alarm settings row when allowed, and the version text. Later row taps arrive as title string
 * ids: toggleSetting maps them to stored preferences, and openRow maps them to dialogs or
 * navigation. setEnabled saves the alarm on/off state for the logged-in user, first locally and
 * then remotely.
 */
package se.dravavia.tesapp.fragments.settings;

import java.util.List;

import se.dravavia.android.network.incoming.responses.login.Module;
import se.dravavia.dm80app.R;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.callbacks.UserSettingsPresenter;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.data.models.AlarmSound;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.Dm80Feature;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.messages.BaseView;
import se.dravavia.tesapp.messages.SettingsView;

public final class SettingsPresenter implements UserSettingsPresenter {
    private SettingsView view;
    private final AccessControl moduleChecker;
    private DataManager dataManager;
    private final SessionUserPrefs loginManager;
    private final RemoteActionSender alarmStateNotifier;
    private ApplicationSettings settings;
    private final Navigator alarmManager;

    private final FeatureManager featureToggle;


    public SettingsPresenter(ApplicationSettings applicationSettings, Navigator alarmManager,
                             SessionUserPrefs loginManager, AccessControl moduleChecker,
                             DataManager dataManager, RemoteActionSender alarmStateNotifier,
                             FeatureManager featureToggle) {
        this.settings = applicationSettings;
        this.alarmManager = alarmManager;
        this.loginManager = loginManager;
        this.moduleChecker = moduleChecker;
        this.dataManager = dataManager;
        this.alarmStateNotifier = alarmStateNotifier;
        this.featureToggle = featureToggle;
    }

    @Override
    public void stop() {

    }

    @Override
    public void detachView2() {

    }

    @Override
    public void toggleSetting(int type) {

        boolean enabled = false;
        // Each known id flips its stored flag and reports the new value. For example, show visit
        // time stored as true becomes false, and its row is unchecked. Any other id changes
        // nothing but still unchecks its row.
        if (type == R.string.sort_list_on_category) {
            enabled = !settings.getSortBySubCategory();
            settings.setSortBySubCategory(enabled);
        }

        if (type == R.string.show_visit_time) {
            enabled = !settings.getShowVisitTime();
            settings.setShowVisitTime(enabled);
        }

        view.setRowChecked(type, enabled);
    }

    @Override
    public void openRow(int titleRes) {
        // Unknown ids fall through with no effect, and send_log takes no action here.
        switch (titleRes) {
            case R.string.alarm_settings:
                    // The mute state is read for the logged-in username and passed with the sound
                    // list to the dialog.
                    boolean isMute = dataManager.getIsAlarmMuted(loginManager.getUsername());
                    List<AlarmSound> alarmSounds = dataManager.getAlarmSounds();
                    view.showAlarmSounds(alarmSounds,isMute);

                break;
            case R.string.send_log:
                break;
            case R.string.change_password:
                view.openChangePassword();
                break;
            case R.string.read_tag:
                alarmManager.navigateToTagReader();
                break;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        dataManager.setAlarmEnabled(loginManager.getUsername(), enabled);
        // Stores the value locally first, then saves the same value remotely.
        alarmStateNotifier.saveAlarmSignalRemotely(enabled);
    }


    @Override
    public void start() {
        // After start, calls that touch the view need a new attach first.
        view = null;
    }

    @Override
    public void attach(BaseView message) {
        this.view = (SettingsView) message;
        view.showDeviceInfo(
                settings.getPhoneName(),
                settings.getPhoneNumber(),
                settings.getFullPrimaryAddress(),
                settings.getFullSecondaryAddress());

        // The alarm settings row appears only when the SoundByAdmin feature is off and the user
        // has Alarm module access. If either check fails, the arrow list stays hidden.
        boolean showEmpty = !featureToggle.isDm80FeatureEnabled(Dm80Feature.SoundByAdmin) && moduleChecker.hasModuleAccess(Module.Alarm);
        if (showEmpty) {
            view.showAlarmSettingsRow();
        }

        // Passes a fixed version text, not a value read at runtime.
        view.showVersion("v. 1.0.0");
    }
}
