/*
 * Builds AceFirmwareUpgrade instances for dependency injection from seven providers, one per
 * constructor argument. The providers are only stored when the factory is made; each is asked for
 * a value when get is called.
 */
package se.dravavia.tesapp.managers.ace;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.android.ble.LockConnection;
import se.dravavia.tesapp.actions.RemoteActionSender;
import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.login.SessionUserPrefs;
import se.dravavia.tesapp.util.MainHandler;

/**
 * Implements the raw Factory type, so get is declared to return Object rather than
 * AceFirmwareUpgrade.
 */
public final class AceFirmwareUpgradeFactory implements Factory {
    private final Provider<Context> contextProvider;
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<RemoteActionSender> remoteActionSenderProvider;
    private final Provider<LockConnection> communicatorProvider;
    private final Provider<MainHandler> handlerProvider;
    private final Provider<SessionUserPrefs> userPrefsProvider;
    private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

    /**
     * The providers are stored in the order the AceFirmwareUpgrade constructor takes its
     * arguments. mainHandlerProvider supplies the mainHandler instance.
     */
    public AceFirmwareUpgradeFactory(Provider<Context> contextProvider,
            Provider<DataManager> dataManagerProvider,
            Provider<RemoteActionSender> remoteActionSenderProvider,
            Provider<LockConnection> communicatorProvider,
            Provider<MainHandler> mainHandlerProvider,
            Provider<SessionUserPrefs> userPrefsProvider,
            Provider<BluetoothAdapter> bluetoothAdapterProvider) {
        this.contextProvider = contextProvider;
        this.dataManagerProvider = dataManagerProvider;
        this.remoteActionSenderProvider = remoteActionSenderProvider;
        this.communicatorProvider = communicatorProvider;
        // Stored as handlerProvider; get passes its value in the fifth position, the constructor's
        // mainHandler parameter.
        this.handlerProvider = mainHandlerProvider;
        this.userPrefsProvider = userPrefsProvider;
        this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    }

    /**
     * Each call builds a new AceFirmwareUpgrade, with its own GattFirmwareUpdater and Timer, and
     * asks every provider for a value again.
     */
    @Override
    public Object get() {
        return new AceFirmwareUpgrade(contextProvider.get(),
                dataManagerProvider.get(),
                remoteActionSenderProvider.get(),
                communicatorProvider.get(),
                handlerProvider.get(),
                userPrefsProvider.get(),
                bluetoothAdapterProvider.get());
    }
}
