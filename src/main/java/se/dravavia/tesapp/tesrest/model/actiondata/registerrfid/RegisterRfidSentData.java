package se.dravavia.tesapp.tesrest.model.actiondata.registerrfid;

public class RegisterRfidSentData {
    public String personId;
    public String tagId;
    public RfidTagType tagType;

    public RegisterRfidSentData(String personId, String tagId, RfidTagType tagType) {
        this.personId = personId;
        this.tagId = tagId;
        this.tagType = tagType;
    }

    public enum RfidTagType {
        PRIMARY, SECONDARY
    }
}
