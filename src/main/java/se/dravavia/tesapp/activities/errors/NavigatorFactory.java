/*
 * Dagger factory that creates a new Navigator on each get call, using the AccessControl and
 * LoginManager its providers return at that moment; get returns Object because the raw Factory
 * type is implemented.
 */
package se.dravavia.tesapp.activities.errors;

import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.login.LoginManager;

public final class NavigatorFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<AccessControl> accessProvider;
    private final javax.inject.Provider<LoginManager> loginManagerProvider;

    public NavigatorFactory(javax.inject.Provider<AccessControl> accessProvider, javax.inject.Provider<LoginManager> loginManagerProvider) {
        this.accessProvider = accessProvider;
        this.loginManagerProvider = loginManagerProvider;
    }

    @Override
    public final Object get() {
        return new Navigator(accessProvider.get(), loginManagerProvider.get());
    }
}
