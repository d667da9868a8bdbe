package se.dravavia.tesapp.tesrest.model.actiondata.login;

import java.io.Serializable;
import java.util.List;

public class DepartmentReceivedData implements Serializable {
    public String guid;
    public String name;
    public List<RoleType> roles;
    public List<ModuleType> modules;
}
