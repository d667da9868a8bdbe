/*
 * Type-tagged message with a status and its own copy of the payload; a null payload throws.
 */
package se.dravavia.tesapp.managers.bluetooth;

public final class DataMessage extends Message {
  public int status;
  public byte[] payload;

  public DataMessage(int type, int status, byte[] payload) {
    super(type);
    this.status = status;
    this.payload = new byte[payload.length];
    System.arraycopy(payload, 0, this.payload, 0, payload.length);
  }
}
