/*
 * Presenter for PersonListView that loads a visit by id and then either saves a chosen list of
 * persons or cancels.
 */
package se.dravavia.tesapp.callbacks;

import java.util.List;

import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.messages.PersonListView;

public interface PersonSearchPresenter extends BasePresenter<PersonListView> {
    void loadVisit(String visitId);

    void saveVisitPersons(List<Person> persons);

    void cancel();
}
