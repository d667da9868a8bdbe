package se.dravavia.tesapp.tesrest;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * Gives the application's single {@link ServerHandler}.
 */
public interface RestComponent {

    ServerHandler getServerHandler();

    /**
     * Builds the component; used once when the application starts.
     */
    final class Initializer {

        private Initializer() {
        }

        public static RestComponent init(ConnectivityManager connectivityManager, String userAgent, Context context) {
            return DaggerRestComponent.builder()
                    .environmentModule(new EnvironmentModule(context, connectivityManager))
                    .restModule(new RestModule(context, userAgent))
                    .build();
        }
    }
}
