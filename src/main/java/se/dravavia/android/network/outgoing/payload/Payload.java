package se.dravavia.android.network.outgoing.payload;

/**
 * The content of an outgoing message; its tag names the message's wrapper element.
 */
public interface Payload {

  String getTag();
}
