/*
 * Dagger factory that builds a new LockListPresenterImpl on each get call, taking one instance
 * from each of five providers. Providers are stored in constructor order and passed on in that
 * order: data manager, navigator, lock scanner, lock assistant, access control. Position, not
 * field name, decides which presenter parameter each provider fills.
 */
package se.dravavia.tesapp.fragments.locklist;

import dagger.internal.Factory;
import javax.inject.Provider;
import se.dravavia.tesapp.activities.errors.LockAssistant;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.lock.LockScanner;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class LockListPresenterFactory implements Factory {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<Navigator> lockManagerProvider;

  private final Provider<LockScanner> lockProvider;

  private final Provider<LockAssistant> navigatorProvider;

  private final Provider<AccessControl> permissionCheckerProvider;

  public LockListPresenterFactory(
      Provider<DataManager> dataManagerProvider,
      Provider<Navigator> lockManagerProvider,
      Provider<LockScanner> lockProvider,
      Provider<LockAssistant> navigatorProvider,
      Provider<AccessControl> permissionCheckerProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.lockManagerProvider = lockManagerProvider;
    this.lockProvider = lockProvider;
    this.navigatorProvider = navigatorProvider;
    this.permissionCheckerProvider = permissionCheckerProvider;
  }

  @Override
  public Object get() {
    // Each call takes fresh values from every provider, so whether presenters share dependencies
    // depends on the providers' own scopes.
    return new LockListPresenterImpl(
        dataManagerProvider.get(), lockManagerProvider.get(), lockProvider.get(), navigatorProvider.get(), permissionCheckerProvider.get());
  }
}
