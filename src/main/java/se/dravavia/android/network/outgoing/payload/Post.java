package se.dravavia.android.network.outgoing.payload;

import org.simpleframework.xml.Root;

/**
 * A payload that is posted to the server. Its tag is the name of its XML root element.
 */
public abstract class Post implements Payload {

  public Post() {
  }

  @Override
  public String getTag() {
    Root root = getClass().getAnnotation(Root.class);
    return root != null && !root.name().isEmpty() ? root.name() : getClass().getSimpleName();
  }

  public int maxRetry() {
    return -1;
  }

  public int getTimeout() {
    return -1;
  }
}
