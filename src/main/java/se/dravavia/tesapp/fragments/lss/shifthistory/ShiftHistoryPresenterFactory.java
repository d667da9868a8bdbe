/*
 * Builds a new ShiftHistoryPresenterImpl on each get() call, taking a fresh data manager and
 * navigator from the two providers.
 */
package se.dravavia.tesapp.fragments.lss.shifthistory;

import dagger.internal.Factory;

import javax.inject.Provider;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.navigation.Navigator;

public final class ShiftHistoryPresenterFactory implements Factory<ShiftHistoryPresenterImpl> {
  private final Provider<DataManager> dataManagerProvider;

  private final Provider<Navigator> managerProvider;

  public ShiftHistoryPresenterFactory(
      Provider<DataManager> dataManagerProvider,
      Provider<Navigator> managerProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public ShiftHistoryPresenterImpl get() {
    // Providers are read at every call, so two calls give two independent presenters.
    return new ShiftHistoryPresenterImpl(dataManagerProvider.get(), managerProvider.get());
  }
}
