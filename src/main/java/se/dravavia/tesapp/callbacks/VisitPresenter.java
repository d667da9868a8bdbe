package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.messages.PersonListView2;

/**
 * Bound to PersonListView2, the view of the person list.
 */
public interface VisitPresenter extends BasePresenter<PersonListView2> {
    void setVisitId(int visitId);

    void setVisitPerson(Person person);

    void startVisit();

    void endVisit();
}
