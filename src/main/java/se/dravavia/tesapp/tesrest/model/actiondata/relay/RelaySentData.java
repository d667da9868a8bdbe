package se.dravavia.tesapp.tesrest.model.actiondata.relay;

import java.util.Date;

public class RelaySentData {
    public String content;
    public String contentType;
    public String personId;
    public Date time;

    public RelaySentData(String content, String contentType, String personId, Date time) {
        this.content = content;
        this.contentType = contentType;
        this.personId = personId;
        this.time = time;
    }
}
