package se.dravavia.tesapp.tesrest.model.generaldata.alarmsound;

/**
 * The user's alarm sound settings stored on the server.
 */
public class AlarmSoundSettingsDto {
    public boolean alarmSignal;
    /** One sound setting per priority, named like {@link PriorityType}. */
    public AlarmSoundDtoV2 priority0;
    public AlarmSoundDtoV2 priority1;
    public AlarmSoundDtoV2 priority2;
    public AlarmSoundDtoV2 priority3;
    public AlarmSoundDtoV2 priority4;

    /**
     * The setting for the given alarm priority, or null for a priority without one.
     */
    public AlarmSoundDtoV2 getAlarmSound(int priority) {
        switch (priority) {
            case 0:
                return priority0;
            case 1:
                return priority1;
            case 2:
                return priority2;
            case 3:
                return priority3;
            case 4:
                return priority4;
            default:
                return null;
        }
    }
}
