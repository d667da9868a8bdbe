package se.dravavia.tesapp.tesrest.model.generaldata;

import java.util.Date;

public class ColleagueDto {
    public String personnelCode;
    public String name;
    public String phone;
    public String presence;
    public Date presenceTime;
    public int state;
    public String departmentUuid;
    public String departmentName;
}
