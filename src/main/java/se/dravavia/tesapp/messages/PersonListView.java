package se.dravavia.tesapp.messages;

import io.realm.cs;

import java.util.List;

import se.dravavia.tesapp.data.models.Person;

/**
 * The first argument is a cs<Person>, unlike the two plain Lists that follow.
 */
public interface PersonListView extends BaseView {
    void showPersonLists(cs<Person> all,
                         List<Person> saved,
                         List<Person> added);
}
