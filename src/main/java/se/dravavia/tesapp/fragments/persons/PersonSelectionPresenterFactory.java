/*
 * Dagger factory that builds a new PersonSelectionPresenterImpl on each get, taking a DataManager
 * and a Navigator from their providers at that moment. The Navigator provider is stored as
 * personManagerProvider and becomes the presenter's personManager, which it uses to navigate up.
 */
package se.dravavia.tesapp.fragments.persons;

import javax.inject.Provider;

import dagger.internal.Factory;

import se.dravavia.tesapp.data.DataManager;
import se.dravavia.tesapp.managers.navigation.Navigator;
import se.dravavia.tesapp.callbacks.PersonSearchPresenter;

/**
 * A factory that knows how to create instances of {@link PersonSelectionPresenterImpl}
 */
public final class PersonSelectionPresenterFactory implements Factory<PersonSearchPresenter> {
    private final Provider<DataManager> dataManagerProvider;
    private final Provider<Navigator> personManagerProvider;

    public PersonSelectionPresenterFactory(final Provider<DataManager> dataManagerProvider,
                                           final Provider<Navigator> personManagerProvider) {
        this.dataManagerProvider = dataManagerProvider;
        this.personManagerProvider = personManagerProvider;
    }

    @Override
    public PersonSearchPresenter get() {
        return new PersonSelectionPresenterImpl(
                dataManagerProvider.get(), personManagerProvider.get());
    }
}
