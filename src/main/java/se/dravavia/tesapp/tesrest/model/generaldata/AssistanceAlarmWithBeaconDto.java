/*
 * Extends the personal beacon alarm DTO with an alarm code and an assistance type. It can be built
 * either from those two values or by copying an existing personal alarm.
 */
package se.dravavia.tesapp.tesrest.model.generaldata;

import se.dravavia.tesapp.tesrest.model.generaldata.beacon.PersonalAlarmWithBeaconDto;

public class AssistanceAlarmWithBeaconDto extends PersonalAlarmWithBeaconDto {

    /**
     * Alarm code
     */
    public String alarmCode;
    /**
     * Type of assistance alarm
     */
    public int assistanceType;

    public AssistanceAlarmWithBeaconDto(String alarmCode, int assistanceType) {
        this.alarmCode = alarmCode;
        this.assistanceType = assistanceType;
    }

    /**
     * Copies username, name, personnel id, phone number and the beacons reference; alarmCode stays
     * null and assistanceType stays 0.
     */
    public AssistanceAlarmWithBeaconDto(PersonalAlarmWithBeaconDto emergency) {
        this.username = emergency.username;
        this.name = emergency.name;
        this.personnelId = emergency.personnelId;
        this.phoneNumber = emergency.phoneNumber;
        this.beacons = emergency.beacons;
    }

    /**
     * Leaves beacons out of the text.
     */
    @Override public String toString() {
        return "AssistanceAlarmWithBeaconDto{" +
                "username='" + username + '\'' +
                ", name='" + name + '\'' +
                ", personnelId='" + personnelId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", alarmCode=" + alarmCode +
                ", assistanceType=" + assistanceType +
                '}';
    }
}
