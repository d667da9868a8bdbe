/*
 * Presenter for SelectView that takes a name, then saves or cancels the edit.
 */
package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.messages.SelectView;

public interface ProfilePresenter extends BasePresenter<SelectView> {
    void setName(String name);

    void saveProfile();

    void cancelEdit();
}
