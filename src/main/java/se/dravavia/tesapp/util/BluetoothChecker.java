/*
 * Makes sure Bluetooth is on before use, telling the user through the toaster and reporting
 * whether Bluetooth is on or is being turned on.
 */
package se.dravavia.tesapp.util;

import android.bluetooth.BluetoothAdapter;

import se.dravavia.dm80app.R;
import se.dravavia.tesapp.views.dialogs2.Toaster;

public final class BluetoothChecker {

	private Toaster view;
	private final BluetoothAdapter adapter;

	public BluetoothChecker(Toaster toaster, BluetoothAdapter adapter) {
		this.view = toaster;
		this.adapter = adapter;
	}

	public boolean ensureEnabled() {
		if (adapter == null) {
			view.showError(R.string.no_bluetooth);
			return false;
		}
		// enable() is asynchronous, so true means turning on has started, not that it has
		// finished.
		if (!adapter.isEnabled()) {
			view.showInfo(R.string.bluetooth_enabled);
			return adapter.enable();
		}

		return true;
	}
}
