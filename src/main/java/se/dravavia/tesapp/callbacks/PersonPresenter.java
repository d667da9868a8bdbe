package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.messages.LssStartView;

/**
 * Bound to LssStartView; the person can be given by name or as a Person.
 */
public interface PersonPresenter extends BasePresenter<LssStartView> {
    void setPersonName(String name);

    void setPerson(Person person);

    void loadPerson();

    void showPerson();

    void hidePerson();

    void refreshPerson();
}
