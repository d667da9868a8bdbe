/*
 * Dagger factory that builds a new BluetoothChecker on each get(). It pulls a toaster and an
 * adapter from its providers at that moment, so this class caches neither an instance nor a
 * dependency.
 */
package se.dravavia.tesapp.util;

import android.bluetooth.BluetoothAdapter;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.views.dialogs2.Toaster;

@SuppressWarnings({"unchecked", "JavaDoc"})
public final class BluetoothCheckerProvider implements Factory<BluetoothChecker> {
	private final Provider<Toaster> viewProvider;
	private final Provider<BluetoothAdapter> adapterProvider;

	public BluetoothCheckerProvider(Provider<Toaster> viewProvider, Provider<BluetoothAdapter> adapterProvider) {
		this.viewProvider = viewProvider;
		this.adapterProvider = adapterProvider;
	}

	@Override
	public BluetoothChecker get() {
		return new BluetoothChecker(viewProvider.get(), adapterProvider.get());
	}
}
