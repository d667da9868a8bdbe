/*
 * Type 3 request whose value is sent as the command byte.
 */
package se.dravavia.tesapp.managers.bluetooth;

public final class QueryMessage extends Message {
  public short value;

  public QueryMessage(short value) {
    super(3);
    this.value = value;
  }
}
