/*
 * Dagger factory for SettingsPresenter. It holds one Provider per dependency and builds a new
 * presenter on each get() call, resolving every provider at that moment.
 */
package se.dravavia.tesapp.fragments.settings;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.ApplicationSettings;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class SettingsPresenterFactory implements Factory <SettingsPresenter> {
    /**
     * The fields are declared in a different order from the constructor. Only the constructor and
     * get() need to follow SettingsPresenter's parameter list.
     */
    private final Provider<Navigator> alarmManagerProvider;
    private final Provider<SessionUserPrefs> loginManagerProvider;
    private final Provider<AccessControl> moduleCheckerProvider;
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<RemoteActionSender> alarmStateNotifierProvider;
    private final Provider<ApplicationSettings> settingsProvider;
    private final Provider<FeatureManager> featureToggleProvider;

    /**
     * Parameters follow SettingsPresenter's constructor order: settings, navigator, session prefs,
     * access control, data manager, remote sender, then feature manager.
     */
    public SettingsPresenterFactory(Provider<ApplicationSettings> settingsProvider,
                                    Provider<Navigator> alarmManagerProvider,
                                    Provider<SessionUserPrefs> loginManagerProvider,
                                    Provider<AccessControl> moduleCheckerProvider,
                                    Provider<DataManager> dataManagerProvider,
                                    Provider<RemoteActionSender> alarmStateNotifierProvider,
                                    Provider<FeatureManager> featureToggleProvider)
    {
        this.settingsProvider = settingsProvider;
        this.alarmManagerProvider = alarmManagerProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.moduleCheckerProvider = moduleCheckerProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.alarmStateNotifierProvider = alarmStateNotifierProvider;
        this.featureToggleProvider = featureToggleProvider;
    }

    @Override
    public SettingsPresenter get() {
        // Every argument has a distinct type, so a provider passed in the wrong position fails to
        // compile instead of wiring the wrong dependency.
        return new SettingsPresenter(settingsProvider.get(), alarmManagerProvider.get(), loginManagerProvider.get(), moduleCheckerProvider.get(),
                dataManagerProvider.get(), alarmStateNotifierProvider.get(), featureToggleProvider.get());
    }
}
