/*
 * Dependency injection factory for ApproveTimelinePresenter. It keeps one provider for each
 * constructor argument. Each get call asks all seven providers for a value and passes the values
 * to the constructor in order, so every call builds a new presenter. Whether the arguments
 * themselves are shared between presenters depends on the providers.
 */
package se.dravavia.tesapp.fragments.main.timeline;

import se.dravavia.tesapp.activities.errors.VisitStarter;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.domain.ColleagueScheduleDomain;
import se.dravavia.tesapp.domain.FeatureManager;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class ApproveTimelinePresenterFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<TimelineLoader> timelineLoaderProvider;

  /**
   * Supplies the VisitStarter that the presenter receives as its second argument, where the
   * parameter is named errorNavigator.
   */
  private final javax.inject.Provider<VisitStarter> navigator2Provider;

  private final javax.inject.Provider<Navigator> navigatorProvider;

  private final javax.inject.Provider<AccessControl> accessControlProvider;

  private final javax.inject.Provider<ColleagueScheduleDomain> colleagueScheduleDomainProvider;

  private final javax.inject.Provider<TimelineFilter> timelineFilterProvider;

  private final javax.inject.Provider<FeatureManager> featureManagerProvider;

  public ApproveTimelinePresenterFactory(javax.inject.Provider<TimelineLoader> timelineLoaderProvider,
      javax.inject.Provider<VisitStarter> navigator2Provider,
      javax.inject.Provider<Navigator> navigatorProvider,
      javax.inject.Provider<AccessControl> accessControlProvider,
      javax.inject.Provider<ColleagueScheduleDomain> colleagueScheduleDomainProvider,
      javax.inject.Provider<TimelineFilter> timelineFilterProvider,
      javax.inject.Provider<FeatureManager> featureManagerProvider) {
    this.timelineLoaderProvider = timelineLoaderProvider;
    this.navigator2Provider = navigator2Provider;
    this.navigatorProvider = navigatorProvider;
    this.accessControlProvider = accessControlProvider;
    this.colleagueScheduleDomainProvider = colleagueScheduleDomainProvider;
    this.timelineFilterProvider = timelineFilterProvider;
    this.featureManagerProvider = featureManagerProvider;
  }

  /**
   * The method returns Object because the raw dagger Factory type is implemented. The unchecked
   * suppression belongs to that raw type.
   */
  @SuppressWarnings("unchecked")
  @Override
  public Object get() {
    // Provider order must match the constructor: loader, VisitStarter, Navigator, AccessControl,
    // ColleagueScheduleDomain, TimelineFilter, FeatureManager. Only the Java types check this
    // order.
    return new ApproveTimelinePresenter(timelineLoaderProvider.get(), navigator2Provider.get(),
        navigatorProvider.get(), accessControlProvider.get(),
        colleagueScheduleDomainProvider.get(), timelineFilterProvider.get(),
        featureManagerProvider.get());
  }
}
