/*
 * Realm-stored count of unseen chat messages per sender, keyed by FromPersonnelId, so each sender
 * has one row with one running count.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class ChatMessageUnseen extends RealmObject {

    @PrimaryKey

    private String FromPersonnelId;
    private int Count;

    /**
     * Goes through the setters, so it stores the same values as calling them one by one.
     */
    public ChatMessageUnseen(String fromPersonnelId, int count) {
        setFromPersonnelId(fromPersonnelId);
        setCount(count);
    }

    public ChatMessageUnseen() {

    }


    public String getFromPersonnelId() {
        return FromPersonnelId;
    }

    public void setFromPersonnelId(String fromPersonnelId) {
        FromPersonnelId = fromPersonnelId;
    }

    public int getCount() {
        return Count;
    }

    public void setCount(int count) {
        Count = count;
    }

    @Override
    public String toString() {
        // The output begins with ", " right after the opening brace.
        return "ChatMessageUnseen{" +
                ", FromPersonnelId='" + FromPersonnelId + '\'' +
                ", Count=" + Count +
                '}';
    }
}
