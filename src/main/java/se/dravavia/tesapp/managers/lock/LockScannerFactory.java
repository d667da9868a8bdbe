/*
 * Builds LockScanner instances for dependency injection from four providers, one each for the
 * Context, BluetoothAdapter, DataManager and BluetoothChecker. The providers are stored at
 * construction, and each get() call asks every provider for a value and passes the results to the
 * scanner's constructor in that order.
 */
package se.dravavia.tesapp.managers.lock;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.util.BluetoothChecker;

public final class LockScannerFactory implements Factory {
  private final Provider<Context> contextProvider;

  private final Provider<BluetoothAdapter> bluetoothAdapterProvider;

  private final Provider<DataManager> dataManagerProvider;

  private final Provider<BluetoothChecker> permissionCheckerProvider;

  public LockScannerFactory(Provider<Context> contextProvider,
      Provider<BluetoothAdapter> bluetoothAdapterProvider,
      Provider<DataManager> dataManagerProvider,
      Provider<BluetoothChecker> permissionCheckerProvider) {
    this.contextProvider = contextProvider;
    this.bluetoothAdapterProvider = bluetoothAdapterProvider;
    this.dataManagerProvider = dataManagerProvider;
    this.permissionCheckerProvider = permissionCheckerProvider;
  }

  @Override
  public Object get() {
    // Every call makes a new LockScanner, with its own Timer, main-thread Handler and device map,
    // so callers that call get() repeatedly do not share scan state.
    return new LockScanner(
        contextProvider.get(),
        bluetoothAdapterProvider.get(),
        dataManagerProvider.get(),
        permissionCheckerProvider.get());
  }
}
