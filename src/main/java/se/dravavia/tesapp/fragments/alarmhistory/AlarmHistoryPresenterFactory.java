/*
 * Dagger factory that builds a new AlarmHistoryPresenterImpl on every get, taking the DataManager
 * from the provider at that moment rather than at construction.
 */
package se.dravavia.tesapp.fragments.alarmhistory;

import javax.inject.Provider;

import dagger.internal.Factory;
import se.dravavia.tesapp.data.DataManager;

public final class AlarmHistoryPresenterFactory implements Factory {
    private final Provider<DataManager> dataManagerProvider;

    @Override
    public final AlarmHistoryPresenterImpl get() {
        return new AlarmHistoryPresenterImpl(this.dataManagerProvider.get());
    }

    public AlarmHistoryPresenterFactory(Provider<DataManager> provider) {
        this.dataManagerProvider = provider;
    }
}
