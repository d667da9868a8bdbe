/*
 * Adds a percentage volume on top of the base absolute volume.
 */
package se.dravavia.tesapp.tesrest.model.generaldata.alarmsound;

public class AlarmSoundDtoV2 extends AlarmSoundDto{

    private Integer volumeInPercentage;

    /**
     * Null or -1 falls back to volume; otherwise 50 percent with maxVol 15 gives 750 / 100 = 7.
     */
    public int getVolume(int maxVol) {
        if (volumeInPercentage == null || volumeInPercentage == -1) {
            return volume;
        }
        return (int) (volumeInPercentage * maxVol / 100);
    }

    public void setVolume(Integer volume, int maxVol) {
        this.volume = volume;
            this.volumeInPercentage = (volume * 100 / maxVol);
    }

}
