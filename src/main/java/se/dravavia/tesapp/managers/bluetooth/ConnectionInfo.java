/*
 * Plain holder for a label and an enabled flag; it has no behaviour.
 */
package se.dravavia.tesapp.managers.bluetooth;

public final class ConnectionInfo {
  public String label;
  public boolean enabled;
}
