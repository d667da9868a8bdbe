/*
 * Holds one BLE sighting of a device with its raw scan record and a short moving average of
 * estimated distances. Identity for list lookups is the device address plus the lost flag, which
 * BeaconScanner relies on to merge repeat sightings into one entry.
 */
package se.dravavia.tesapp.managers.beacon;

import android.bluetooth.BluetoothDevice;

import util.log.Logger;

public final class Beacon {
    public BluetoothDevice device;
    public byte[] scanRecord;
    MovingAverage distanceFilter = new MovingAverage();
    int rssi;
    long lastSeenMillis;
    boolean lost;

    public Beacon(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.lastSeenMillis = System.currentTimeMillis();
        // Seeding the filter gives averageDistance a value from the very first sighting.
        this.distanceFilter.add(estimateDistance());

    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Beacon)) return false;

        Beacon other = (Beacon) o;

        // Because lost is part of equality, a beacon already marked lost no longer matches a fresh
        // sighting of the same address, so the scanner appends a new entry instead of updating the
        // old one.
        return this.lost == other.lost
                && this.device.getAddress().equals(other.device.getAddress());
    }

    @Override
    public int hashCode() {
        return device.getAddress().hashCode() * 31 + (lost ? 1 : 0);
    }

    @Override
    public String toString( ){
        double dist = averageDistance();
        return "[> " +
                (device.getName() == null ? device.getAddress() : device.getName()) +
                ": rssi=" + rssi +
                ", battery=" + scanRecord[37] +
                ", txPower=" + scanRecord[29] +
                ", avg dist=" + dist + " <]";
    }

    public double averageDistance() {
        return distanceFilter.average();
    }

    // Estimates distance from the ratio of the RSSI to the tx power byte of the scan record.
    double estimateDistance(){
        // A zero RSSI yields -1.0, and that value still enters the moving average.
        if (rssi == 0) {
            return -1.0;
        }

        // Example: rssi -70 with byte 29 holding -59 gives a ratio of about 1.186, which takes the
        // second branch: 0.89976 * 1.186^7.7095 + 0.111 ≈ 3.46. Equal values give a ratio of 1.0
        // and about 1.01.
        double ratio = rssi * 1.0 / scanRecord[29];

        double distance;

           if(ratio < 1.0) {
                distance = Math.pow(ratio,10);

            }
            else {
                distance = 0.89976 * Math.pow(ratio,7.7095) + 0.111;
            }

        return distance;
    }

    public String getSerialId(){

        try {
            // Takes the text after the first underscore in the device name. A null name, or a name
            // with no underscore, lands in the catch and returns "???".
            return this.device.getName().split("_")[1];
        }
        catch (Exception e){
            Logger.error("Problem getting serial id for beacon=" + this.toString());
            return "???";
        }
    }
}
