/*
 * Receives scanned codes, each passed in as a string.
 */
package se.dravavia.tesapp.fragments.base;

public interface MessageView {

    void onRfidScanned(String rfid);

    void onYubicoScanned(String code);

}
