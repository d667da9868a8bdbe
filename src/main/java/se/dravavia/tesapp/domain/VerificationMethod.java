/*
 * Ways a start or stop was verified, stored by constant name.
 */
package se.dravavia.tesapp.domain;

public enum VerificationMethod {
    RFID,
    None,
    Lock
}
