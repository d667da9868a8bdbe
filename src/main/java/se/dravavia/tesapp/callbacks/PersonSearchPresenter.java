package se.dravavia.tesapp.callbacks;

import java.util.List;

import se.dravavia.tesapp.data.models.Person;
import se.dravavia.tesapp.messages.PersonListView;

/**
 * Bound to PersonListView; results can be set or cleared directly, apart from search(query).
 */
public interface PersonSearchPresenter extends BasePresenter<PersonListView> {
    void search(String query);

    void setResults(List<Person> results);

    void clearResults();
}
