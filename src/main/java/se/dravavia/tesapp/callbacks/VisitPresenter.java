package se.dravavia.tesapp.callbacks;

import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.mvp.messages.VisitPersonView;

/**
 * Bound to VisitPersonView from the mvp.messages package rather than messages.
 */
public interface VisitPresenter extends BasePresenter<VisitPersonView> {
    void setVisitId(int visitId);

    void setVisitPerson(Person person);

    void startVisit();

    void endVisit();
}
