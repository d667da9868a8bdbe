/*
 * A Dagger factory that builds VisitPresenter2 from eleven providers, one for each constructor
 * argument. The constructor only stores the providers. Each get() call asks every provider for a
 * value at that moment and passes the values in a fixed order to a new VisitPresenter2. Every call
 * therefore yields a separate presenter, and whether its dependencies are shared depends on how
 * each provider is scoped.
 */
package se.dravavia.tesapp.fragments.relay;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.dravavia.tesapp.activities.errors.LockAssistant;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.domain.NoteDomain;
import se.dravavia.tesapp.domain.PerformerRelayDomain;
import se.dravavia.tesapp.domain.VisitDomain;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.managers.navigation.Navigator;

/**
 * Factory.
 */
public final class VisitPresenterFactory2 implements Factory<VisitPresenter2> {
    /**
     * Providers are held instead of resolved values, so nothing is requested until get() runs.
     */
    private final Provider<DataManager> visitDataManagerProvider;
    private final Provider<Navigator> navigatorProvider;
    private final Provider<LockScanner> lockScannerProvider;
    private final Provider<LockAssistant> lockAssistantProvider;
    private final Provider<AccessControl> accessControlProvider;
    private final Provider<PerformerRelayDomain> performerRelayDomainProvider;
    private final Provider<NoteDomain> noteDomainProvider;
    private final Provider<VisitDomain> visitDomainProvider;
    private final Provider<FeatureManager> featureManagerProvider;
    private final Provider<String> stringProvider;
    private final Provider<SessionUserPrefs> sessionUserPrefsProvider;

    public VisitPresenterFactory2(Provider<DataManager> visitDataManagerProvider,
                                  Provider<Navigator> navigatorProvider,
                                  Provider<LockScanner> lockScannerProvider,
                                  Provider<LockAssistant> lockAssistantProvider,
                                  Provider<AccessControl> accessControlProvider,
                                  Provider<PerformerRelayDomain> performerRelayDomainProvider,
                                  Provider<NoteDomain> noteDomainProvider,
                                  Provider<VisitDomain> visitDomainProvider,
                                  Provider<FeatureManager> featureManagerProvider,
                                  Provider<String> stringProvider,
                                  Provider<SessionUserPrefs> sessionUserPrefsProvider) {
        this.visitDataManagerProvider = visitDataManagerProvider;
        this.navigatorProvider = navigatorProvider;
        this.lockScannerProvider = lockScannerProvider;
        this.lockAssistantProvider = lockAssistantProvider;
        this.accessControlProvider = accessControlProvider;
        this.performerRelayDomainProvider = performerRelayDomainProvider;
        this.noteDomainProvider = noteDomainProvider;
        this.visitDomainProvider = visitDomainProvider;
        this.featureManagerProvider = featureManagerProvider;
        this.stringProvider = stringProvider;
        this.sessionUserPrefsProvider = sessionUserPrefsProvider;
    }

    /**
     * Arguments are evaluated left to right, so the DataManager is requested first and the
     * SessionUserPrefs last. Each provider type appears only once, so a mismatch with the
     * constructor's parameter order fails to compile instead of passing a wrong dependency.
     */
    @Override
    public VisitPresenter2 get() {
        return new VisitPresenter2(visitDataManagerProvider.get(),
                navigatorProvider.get(), lockScannerProvider.get(),
                lockAssistantProvider.get(),
                accessControlProvider.get(),
                performerRelayDomainProvider.get(),
                noteDomainProvider.get(),
                visitDomainProvider.get(),
                featureManagerProvider.get(),
                stringProvider.get(),
                sessionUserPrefsProvider.get());
    }
}
