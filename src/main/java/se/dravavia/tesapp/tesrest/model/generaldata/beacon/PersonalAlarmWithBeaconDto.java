/*
 * Plain data holder for one person's identity and phone number, together with the list of beacons
 * reported for them, each with an id and a distance. The nested Beacon type and both toString
 * methods only carry and print these values.
 */
package se.dravavia.tesapp.tesrest.model.generaldata.beacon;

import java.util.ArrayList;
import java.util.List;

public class PersonalAlarmWithBeaconDto {
    public String username;
    public String name;
    public String personnelId;
    public String phoneNumber;
    /**
     * Starts as an empty list, so it is not null unless a caller assigns null.
     */
    public List<Beacon> beacons = new ArrayList<>();


    public static class Beacon {
        public String id;
        public double distance;

        public Beacon(String id, double distance) {
            this.id = id;
            this.distance = distance;
        }

        @Override
        public String toString() {
            return "Beacon{" +
                    "id='" + id + '\'' +
                    ", distance=" + distance +
                    '}';
        }
    }


    @Override
    public String toString() {
        // Prints phoneNumber under the label toPersonPhoneNumber, and beacons through the list's
        // toString, which calls Beacon.toString for each entry.
        return "PersonalAlarmWithBeaconDto{" +
                "username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", personnelId='" + personnelId + '\'' +
                ", toPersonPhoneNumber='" + phoneNumber + '\'' +
                ", beacons=" + beacons +
                '}';
    }
}
