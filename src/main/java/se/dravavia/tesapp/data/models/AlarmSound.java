/*
 * Realm-stored alarm sound settings, keyed by priority, so each priority value has at most one
 * row. The row holds the sound choice, an off period given by a start and end date, sound and
 * vibration switches, a sound URI and name, a volume and a silent-hours switch. Other code reads
 * and writes these through the getters and setters.
 */
package se.dravavia.tesapp.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

public class AlarmSound extends RealmObject {

    /**
     * Three distinct int codes 0, 1 and 2 for the sound and vibration mode; no field of this class
     * stores one of them.
     */
    public static final int TYPE_SOUND_VIBRATON = 0;

    public static final int TYPE_SOUND_ONLY = 1;

    public static final int TYPE_VIBRATION_ONLY = 2;

    /**
     * The annotation applies to priority, so a second row with the same priority clashes with the
     * first when stored.
     */
    @PrimaryKey

    private int priority;

    private String whichSound;

    /**
     * The off period is two separate dates; nothing here checks that start is before end, and
     * either may be null.
     */
    private Date startOff;

    private Date endOff;

    private boolean sound;

    private boolean vibration;

    private String uri;

    private String soundName;

    /**
     * A plain int with no range enforced here.
     */
    private int volume;

    private boolean silentHoursEnabled;

    /**
     * Realm needs a public no-argument constructor to build instances.
     */
    public AlarmSound() {

    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getWhichSound() {
        return whichSound;
    }

    public void setWhichSound(String whichSound) {
        this.whichSound = whichSound;
    }

    public Date getStartOff() {
        return startOff;
    }

    public void setStartOff(Date startOff) {
        this.startOff = startOff;
    }

    public Date getEndOff() {
        return endOff;
    }

    public void setEndOff(Date endOff) {
        this.endOff = endOff;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public boolean isVibration() {
        return vibration;
    }

    public void setVibration(boolean vibration) {
        this.vibration = vibration;
    }

    public boolean isSilentHoursEnabled() {
        return silentHoursEnabled;
    }

    public void setSilentHoursEnabled(boolean silentHoursEnabled) {
        this.silentHoursEnabled = silentHoursEnabled;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundName(String soundName) {
        this.soundName = soundName;
    }

    public int getVolume() {
        return volume;
    }


    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // Lists every stored field, with the string fields in single quotes, so null prints as
        // 'null'.
        return "AlarmSound{" +
                "priority=" + priority +
                ", whichSound='" + whichSound + '\'' +
                ", startOff=" + startOff +
                ", endOff=" + endOff +
                ", sound=" + sound +
                ", vibration=" + vibration +
                ", uri='" + uri + '\'' +
                ", soundName='" + soundName + '\'' +
                ", volume=" + volume +
                ", silentHoursEnabled=" + silentHoursEnabled +
                '}';
    }
}
