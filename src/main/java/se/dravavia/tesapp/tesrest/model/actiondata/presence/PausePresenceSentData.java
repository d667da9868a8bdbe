package se.dravavia.tesapp.tesrest.model.actiondata.presence;

public class PausePresenceSentData {
    public String presenceGuid;
    public boolean pause;

    public PausePresenceSentData(String presenceGuid, boolean pause) {
        this.presenceGuid = presenceGuid;
        this.pause = pause;
    }
}
