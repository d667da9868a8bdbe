package se.dravavia.tesapp.tesrest.actionhandler;

/**
 * Stored form of a {@link PersistableAction}: its request as text, the action's class name and the
 * department it is sent for, plus the time it was stored.
 */
public interface ActionData {

    String getData();

    void setData(String data);

    void setClassName(String className);

    void setDepartmentGuid(String departmentGuid);

    void setTimeStamp(long timeStamp);

    String getClassName();

    String getDepartmentGuid();
}
