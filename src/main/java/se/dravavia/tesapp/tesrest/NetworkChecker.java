/*
 * Switches the server handler between Wi-Fi and mobile when no push arrives in time.
 * restartPushTimeout cancels running work and arms a timer of twice the keep-alive interval. If
 * that timer fires, startNetworkChecker ticks once per keep-alive interval. Each tick switches to
 * Wi-Fi, waits two seconds and pings, and falls back to mobile with another ping if that fails.
 * dispose sets a flag that makes later restarts, starts and switches do nothing. The methods
 * synchronize on the instance because timer callbacks arrive on scheduler threads.
 */
package se.dravavia.tesapp.tesrest;

import timber.log.Timber;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import se.dravavia.tesapp.tesrest.tes.connection.Connection;

/**
 * This class is responsible for making sure that we don't get stuck on mobile network when
 * we have a better wifi connection available.
 */
public class NetworkChecker {
    private static final long INITIAL_DELAY_SECONDS = 0;
    private static final long NETWORK_SWITCH_DELAY_SECONDS = 2;
    private final ServerHandler mServerHandler;
    private Disposable mWifiCheckSubscription;
    private Disposable mPingSubscription;
    /**
     * The flag only goes one way: dispose sets it and nothing clears it.
     */
    private boolean mDisposed = false;

    public NetworkChecker(ServerHandler serverHandler) {
        mServerHandler = serverHandler;
    }

    /**
     * This method runs only from the push timeout callback. With a keep-alive of 30 seconds, the
     * first switch comes 30 seconds after the timeout fires.
     */
    private synchronized void startNetworkChecker() {
        if (mDisposed) {
            return;
        }

        Timber.d("Starting network checker");
        Observable<Long> interval = Observable.interval(
            mServerHandler.getKeepAliveInterval(),
            TimeUnit.SECONDS);

        mWifiCheckSubscription = interval
            .retry()
            .subscribe(ignored -> {
                Timber.d("Switching network on interval");
                switchAndPing(Connection.Transport.WIFI)
                    .subscribe(
                        ignored1 -> {},
                        ignored2 -> {
                            Timber.d("Network check failed");
                            // The fallback runs only when the Wi-Fi switch or its ping errors.
                            // Errors from the mobile attempt are ignored.
                            switchAndPing(Connection.Transport.MOBILE)
                                .subscribe(ignored3 -> { }, ignored4 -> { });
                        });
            });
    }

    /**
     * Nothing switches until the result is subscribed, because the work sits inside doOnNext.
     * After dispose this returns an empty observable, so no switch or ping happens.
     */
    private synchronized Observable<Object> switchAndPing(Connection.Transport transport) {
        if (!mDisposed) {
            // The ping's error ends this observable, so the caller can fall back.
            return Observable.just(0)
                .doOnNext(integer -> mServerHandler.switchNetwork(transport))
                .delay(NETWORK_SWITCH_DELAY_SECONDS, TimeUnit.SECONDS)
                .flatMap(integer ->
                    ((Flowable<Object>) mServerHandler.pingFromScheduleDm80())
                        .doOnError(ignored -> Timber.e("Schecule Ping failed"))
                        .toObservable());
        } else {
            // An empty observable completes without error, so the caller's mobile fallback is not
            // triggered.
            return Observable.empty();
        }
    }

    private synchronized void stopNetworkChecker() {
        Timber.d("Stopping network checker");
        if (mWifiCheckSubscription != null) {
            mWifiCheckSubscription.dispose();
            mWifiCheckSubscription = null;
        }

        if (mPingSubscription != null) {
            mPingSubscription.dispose();
            mPingSubscription = null;
        }
    }

    public synchronized void restartPushTimeout() {
        if (mDisposed) {
            return;
        }

        Timber.d("Restarting timeout");
        // Stopping first cancels both a running checker and an earlier timeout, so each call
        // starts the countdown from zero.
        stopNetworkChecker();
        // With a keep-alive of 30 seconds, the checker starts after 60 seconds without another
        // restart.
        mPingSubscription = Observable.timer(mServerHandler.getKeepAliveInterval() * 2, TimeUnit.SECONDS)
            .subscribe(
                time -> {
                    Timber.d("Network check push timeout!");
                    startNetworkChecker();
                },
                e -> { });
    }

    public synchronized void dispose() {
        // The flag is set first, so a timer callback that runs after this returns before starting
        // any work.
        mDisposed = true;
        stopNetworkChecker();
    }
}
