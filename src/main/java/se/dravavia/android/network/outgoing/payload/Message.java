package se.dravavia.android.network.outgoing.payload;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;
import org.simpleframework.xml.Root;

/**
 *
 * Represents the base message tag. The root name is a placeholder that is replaced
 * by the payload's tag when the message is serialized.
 *
 */
@Root(name = "$WrapperTag")
@Order(elements={"MessageID", "DateTime", "PersonnelID", "Data"})
public final class Message {

  @Element public final long MessageID;
  @Element public final Date DateTime;
  @Element(required = false) private String PersonnelID;

  private static long sNextUniqueMessageId = 0;

  public Message(Object data) {
    this(sNextUniqueMessageId++);


  }

  public Message(long id) {
    MessageID = id;
    DateTime = new Date();
  }

  public final void setPersonnelId(String personnelId) {
    PersonnelID = personnelId;
  }

  @Override
  public final String toString() {
    return "Message{" +
        "MessageID=" + MessageID +
        ", DateTime=" + DateTime +
        ", PersonnelID='" + PersonnelID + '\'' +
        '}';
  }
}
