package se.dravavia.tesapp.tesrest.model.generaldata;

import java.util.Date;

public class ChatMessageDto {
    public int id;
    public String fromPersonnelId;
    public String toPersonnelId;
    public String messageBody;
    public int sequenceNumber;
    public Date time;
    public boolean seen;
}
