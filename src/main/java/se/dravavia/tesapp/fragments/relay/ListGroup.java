/*
 * Pairs one item with a child list that starts out holding that same item.
 */
package se.dravavia.tesapp.fragments.relay;

import java.util.ArrayList;

public final class ListGroup {
    ArrayList<Object> children = new ArrayList<>();
    Object item;

    public ListGroup(Object item) {
        this.item = item;
        children.add(item);
    }
}
