/*
 * Builds a new LockSearchPresenterImpl on each get call. It takes one instance from each of the
 * four providers and passes them to the constructor in the same order: scanner, assistant, visit
 * starter, data manager.
 */
package se.dravavia.tesapp.fragments.lockscan;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.activities.errors.LockAssistant;
import se.dravavia.tesapp.activities.errors.VisitStarter;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.lock.LockScanner;

public final class LockSearchPresenterFactory implements Factory<LockSearchPresenterImpl> {
  private final Provider<LockScanner> lockManagerProvider;
  private final Provider<LockAssistant> navigatorProvider;
  private final Provider<VisitStarter> lockControllerProvider;
  private final Provider<DataManager> dataManagerProvider;

  public LockSearchPresenterFactory(Provider<LockScanner> lockManagerProvider,
      Provider<LockAssistant> navigatorProvider,
      Provider<VisitStarter> lockControllerProvider,
      Provider<DataManager> dataManagerProvider) {
    this.lockManagerProvider = lockManagerProvider;
    this.navigatorProvider = navigatorProvider;
    this.lockControllerProvider = lockControllerProvider;
    this.dataManagerProvider = dataManagerProvider;
  }

  /**
   * Each call asks every provider again, so whether presenters share a scanner or data manager
   * depends on how those providers are scoped.
   */
  @Override public LockSearchPresenterImpl get() {
    return new LockSearchPresenterImpl(lockManagerProvider.get(), navigatorProvider.get(),
        lockControllerProvider.get(), dataManagerProvider.get());
  }
}
