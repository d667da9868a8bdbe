/*
 * Realm-stored chat message between two personnel IDs, keyed by Id. It carries a sequence number,
 * a time, the message text and a seen flag, all set through plain setters.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class ChatMessage extends RealmObject {

    /**
     * A separate counter from Id; nothing here ties the two together or keeps it unique.
     */
    private int SequenceNumber;
    private String FromPersonnelId;
    private String ToPersonnelId;
    private Date Time;
    private String MessageBody;
    /**
     * The annotation applies to Id, so messages that keep the default 0 share one key.
     */
    @PrimaryKey
    private int Id;
    /**
     * Defaults to false, so a new message counts as unseen until setSeen(true).
     */
    private boolean Seen;



    public ChatMessage() {

    }

    /**
     * Sets only the body; Id, time and both personnel IDs keep their defaults until set.
     */
    public ChatMessage(String messageBody) {
        setMessageBody(messageBody);
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getSequenceNumber() {
        return SequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        SequenceNumber = sequenceNumber;
    }

    public String getFromPersonnelId() {
        return FromPersonnelId;
    }

    public void setFromPersonnelId(String fromPersonnelId) {
        FromPersonnelId = fromPersonnelId;
    }

    public String getToPersonnelId() {
        return ToPersonnelId;
    }

    public void setToPersonnelId(String toPersonnelId) {
        ToPersonnelId = toPersonnelId;
    }

    public Date getTime() {
        return Time;
    }

    public void setTime(Date time) {
        Time = time;
    }

    public String getMessageBody() {
        return MessageBody;
    }

    public void setMessageBody(String messageBody) {
        MessageBody = messageBody;
    }

    public void setSeen(boolean seen) {
        Seen = seen;
    }

    public boolean isSeen() {
        return Seen;
    }

}
