package se.dravavia.tesapp.fragments.lss.shifthistory;

import a.a.b_2;

import javax.a.a_2;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.navigation.Navigator;

/**
 * Creates a new ShiftHistoryPresenterImpl per get(). The constructor takes the data manager first,
 * then the navigator.
 */
public final class ShiftHistoryPresenterFactory implements b_2<ShiftHistoryPresenterImpl> {
  private final a_2<DataManager> dataManagerProvider;

  private final a_2<Navigator> managerProvider;

  public ShiftHistoryPresenterFactory(
      a_2<DataManager> dataManagerProvider,
      a_2<Navigator> managerProvider) {
    this.dataManagerProvider = dataManagerProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public ShiftHistoryPresenterImpl get() {
    return new ShiftHistoryPresenterImpl(dataManagerProvider.get(), managerProvider.get());
  }
}
