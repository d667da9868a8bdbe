package se.dravavia.tesapp.tesrest.model.generaldata;

import java.util.Date;

public class MessageDto {
    public String guid;
    public String from;
    public String subject;
    public String body;
    public Date date;
    public boolean read;
    public String attachmentId;
    public String attachmentType;
}
