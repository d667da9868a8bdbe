/*
 * Wraps a Post payload for sending and holds the settings the sender needs: creation time,
 * timeout, retry limit and the count and time of sends. The constructor turns -1 for timeout or
 * retry limit into the class defaults. getMsg builds the hidden Message wrapper on its first call,
 * copying in the personnel id. It then replaces the $WrapperTag placeholder root name with the
 * payload's own tag. Equality, toString and getTag all go to the payload.
 */
package se.dravavia.android.network.outgoing;

import java.io.StringWriter;

import se.dravavia.android.network.outgoing.payload.Message;
import se.dravavia.android.network.outgoing.payload.Payload;
import se.dravavia.android.network.outgoing.payload.Post;

/**
 *
 * An outgoing message that wraps a payload in a {@link Message} tag.
 *
 */
public class OutgoingMessage {

  // Maximum number of retries, defaults to MAX_RETRY.
  private int mMaxRetryCount = -1;

  private static final String XML_HEADER = "<?xml version=\"1.0\"?>";

  // The actual message content tag.
  private Payload mPayload;

  // The hidden wrapper Message tag.
  private Message mMessage;

  private String mPersonnelId;

  // Message timeout, defaults to DEFAULT_TIMEOUT.
  private int mTimeout = -1;

  protected long mCreatedTimestamp;
  private long mMessageSent;
  private int mMessageResendCount;
  private static final int DEFAULT_TIMEOUT = 10 * 1000;
  private static final int MAX_RETRY = 3;

  /**
   * A value of -1 picks the default, so timeout -1 gives 10000 ms and maxRetryCount -1 gives 3;
   * any other value, including 0, is kept as given.
   */
  private OutgoingMessage(Payload payload, int timeout, int maxRetryCount) {
    mPayload = payload;
    mCreatedTimestamp = System.currentTimeMillis();
    mTimeout = timeout == -1 ? DEFAULT_TIMEOUT : timeout;
    mMaxRetryCount = maxRetryCount == -1 ? MAX_RETRY : maxRetryCount;
  }

  /**
   * Call this before the first getMsg, because the wrapper copies the id only when it is created.
   */
  public void setPersonnelId(String personnelId) {
    mPersonnelId = personnelId;
  }

  public OutgoingMessage(Post post) {
    this(post, post.getTimeout(), post.maxRetry());
  }

  public String getTag() {
    return mPayload.getTag();
  }

  /**
   * @return The serialized XML representation of this message.
   */
  public String getMsg() {
    createMessageIfNotCreated();
    return getXML(mMessage).replace("$WrapperTag", getTag());
  }

  /**
   * The wrapper is built once and reused, so its MessageID and DateTime stay the same on every
   * later getMsg call.
   */
  private void createMessageIfNotCreated(){
    if (mMessage == null) {
      mMessage = createMessage();
      mMessage.setPersonnelId(mPersonnelId);
    }
  }

  /**
   * Protected so that a subclass can supply a different wrapper; it runs only from
   * createMessageIfNotCreated.
   */
  protected Message createMessage() {
    return new Message(getPayload());
  }

  public Payload getPayload() {
    return mPayload;
  }

  @Override
  public String toString() {
    return getPayload().toString();
  }

  private static String getXML(Object obj) {
    StringWriter response = new StringWriter();

    return response.toString();
  }

  /**
   * Two messages are equal if they are the same instance or their payloads are equal; a message
   * with a null payload is equal only to itself.
   */
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof OutgoingMessage)) {
      return false;
    }

    OutgoingMessage other = (OutgoingMessage) obj;
    return (this == other) || (getPayload() != null && getPayload().equals(other.getPayload()));
  }
}
