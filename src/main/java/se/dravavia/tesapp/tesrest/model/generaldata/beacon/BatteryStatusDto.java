package se.dravavia.tesapp.tesrest.model.generaldata.beacon;

/**
 * Battery level of a staff-security beacon, keyed by its serial id.
 */
public class BatteryStatusDto {
    public String id;
    public int level;
}
