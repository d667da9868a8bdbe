/*
 * Dagger factory that makes a new WorkShiftPresenter on every get, asking the provider for the
 * PunchClockManager at that moment rather than at construction.
 */
package se.dravavia.tesapp.fragments.workshift;

import dagger.internal.Factory;
import javax.inject.Provider;

import se.dravavia.tesapp.domain.PunchClockManager;

public final class WorkShiftPresenterFactory implements Factory<WorkShiftPresenter> {
    private final Provider<PunchClockManager> punchClockManagerProvider;

    public WorkShiftPresenterFactory(Provider<PunchClockManager> punchClockManagerProvider) {  
        this.punchClockManagerProvider = punchClockManagerProvider;
  }

  @Override
  public WorkShiftPresenter get() {  
    return new WorkShiftPresenter(punchClockManagerProvider.get());
  }
}
