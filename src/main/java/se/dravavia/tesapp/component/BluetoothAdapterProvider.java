/*
 * Supplies the default BluetoothAdapter through one shared, stateless factory instance. Every get
 * call repeats the lookup and, unlike the other providers, does not reject a null result.
 */
package se.dravavia.tesapp.component;

import android.bluetooth.BluetoothAdapter;

import dagger.internal.Factory;

public final class BluetoothAdapterProvider implements Factory<BluetoothAdapter> {
  private static final BluetoothAdapterProvider INSTANCE = new BluetoothAdapterProvider();

  public static Factory<BluetoothAdapter> bluetoothAdapterProvider() {
    return INSTANCE;
  }

  @Override
  public BluetoothAdapter get() {
    return AppModule.provideBluetoothAdapter();
  }
}
