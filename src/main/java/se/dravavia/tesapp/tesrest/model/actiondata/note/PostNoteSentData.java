package se.dravavia.tesapp.tesrest.model.actiondata.note;

import java.util.Date;

public class PostNoteSentData {
    public String personId;
    public String remarks;
    public Date time;

    public PostNoteSentData(String remarks, Date time) {
        this.remarks = remarks;
        this.time = time;
    }
}
