package se.dravavia.tesapp.tesrest.model.actiondata.department;

import java.util.Date;

public class RegisterDepartmentSentData {
    public String departmentGuid;
    public Date time;

    public RegisterDepartmentSentData(String departmentGuid, Date time) {
        this.departmentGuid = departmentGuid;
        this.time = time;
    }
}
