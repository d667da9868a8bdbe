package se.dravavia.tesapp.tesrest.model.generaldata;

import java.util.Date;

public class WorkTimeDto {
    public Date Start;
    public Date Stop;
    public String Type;
}
