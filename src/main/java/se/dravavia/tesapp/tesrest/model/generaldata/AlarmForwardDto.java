package se.dravavia.tesapp.tesrest.model.generaldata;

public class AlarmForwardDto {
    public String username;
    public String departmentGuid;
    public String comment;

    public AlarmForwardDto(String username, String departmentGuid, String comment) {
        this.username = username;
        this.departmentGuid = departmentGuid;
        this.comment = comment;
    }
}
