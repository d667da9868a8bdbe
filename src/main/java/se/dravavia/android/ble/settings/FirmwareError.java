package se.dravavia.android.ble.settings;

/**
 * Error replies of the firmware transfer (response codes 4 to 9, anything else is
 * INVALID_RESPONSE).
 */
public enum FirmwareError {
    INVALID_COMMAND,
    INVALID_FW_SIZE,
    FW_WRITE_OVERFLOW,
    BAD_TRANSFER_CRC,
    BAD_FLASH_CRC,
    NO_VALID_FW,
    INVALID_RESPONSE
}
