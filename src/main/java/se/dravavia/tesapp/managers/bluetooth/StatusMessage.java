/*
 * Type -1 reply carrying a negative code, such as -1, -2 or -4.
 */
package se.dravavia.tesapp.managers.bluetooth;

public final class StatusMessage extends Message {
  public int code;

  public StatusMessage(int code) {
    super(-1);
    this.code = code;
  }
}
