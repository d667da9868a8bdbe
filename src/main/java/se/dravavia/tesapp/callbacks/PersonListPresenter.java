/*
 * Base for presenters whose views are LoadableView, adding keychain and person navigation.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.LoadableView;

public interface PersonListPresenter<T extends LoadableView> extends BasePresenter<T> {
    void openKeyChain();

    void openPerson();
}
