package se.dravavia.tesapp.activities.errors;

import se.dravavia.tesapp.domain.AccessControl;
import se.dravavia.tesapp.managers.login.LoginManager;

/**
 * Builds a new Navigator on every get(), taking access control and the login manager from their
 * providers at that moment.
 */
public final class NavigatorFactory implements a.a.b_2 {
    private final javax.a.a_2<AccessControl> accessProvider;
    private final javax.a.a_2<LoginManager> loginManagerProvider;

    public NavigatorFactory(javax.a.a_2<AccessControl> accessProvider, javax.a.a_2<LoginManager> loginManagerProvider) {
        this.accessProvider = accessProvider;
        this.loginManagerProvider = loginManagerProvider;
    }

    @Override
    public final Object get() {
        return new Navigator(accessProvider.get(), loginManagerProvider.get());
    }
}
