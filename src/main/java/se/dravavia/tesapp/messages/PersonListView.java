package se.dravavia.tesapp.messages;

import io.realm.RealmResults;

import java.util.List;

import se.dravavia.tesapp.data.models.Person;

/**
 * The first argument is a RealmResults<Person>, unlike the two plain Lists that follow.
 */
public interface PersonListView extends BaseView {
    void showPersonLists(RealmResults<Person> persons,
                         List<Person> visitPersons,
                         List<Person> inactivePersons);
}
