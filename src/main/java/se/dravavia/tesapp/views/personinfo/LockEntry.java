/*
 * Model that pairs a person with one of their locks, with equality based on the lock alone.
 */
package se.dravavia.tesapp.views.personinfo;

import se.dravavia.tesapp.data.models.LockInfo;
import se.dravavia.tesapp.data.models.Person;

/**
 * Pairs a person with one of their locks
 */
public final class LockEntry {

    public Person person;

    public LockInfo lock;

    public LockEntry(Person person, LockInfo lock) {
        this.person = person;
        this.lock = lock;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares only the locks, so entries for different persons with equal locks are equal.
        return o instanceof LockEntry && this.lock.equals(((LockEntry) o).lock);
    }
}
