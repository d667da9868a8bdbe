/*
 * Dagger factory that creates a new LockHistoryPresenterImpl with the provided DataManager on
 * every get call.
 */
package se.dravavia.tesapp.fragments.lock.history;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.data.DataManager;

public final class LockHistoryPresenterFactory implements Factory<LockHistoryPresenterImpl> {
  private final Provider<DataManager> dataManagerProvider;

  public LockHistoryPresenterFactory(Provider<DataManager> dataManagerProvider) {  
    this.dataManagerProvider = dataManagerProvider;
  }

  @Override
  public LockHistoryPresenterImpl get() {  
    return new LockHistoryPresenterImpl(dataManagerProvider.get());
  }
}
