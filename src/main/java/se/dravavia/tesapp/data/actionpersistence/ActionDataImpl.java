/*
 * Stores one action as a Realm row: the action's class name, an id, the owning personnel, the time
 * it was stored, a failed flag, a department guid and a free-form data string. ActionReviver
 * instantiates the class named by the class name and hands this object to the new action's
 * readFromData. RealmActionPersister filters and sorts these rows by the field names mId,
 * mPersonnel, mFailed and mTimeStamp, so renaming those fields breaks its queries.
 */
package se.dravavia.tesapp.data.actionpersistence;

import io.realm.RealmObject;

import se.dravavia.tesapp.tesrest.actionhandler.ActionData;

public class ActionDataImpl extends RealmObject implements ActionData {
   
    private String mId;
    
    private boolean mFailed;
    
    private long mTimeStamp;
    
    private String mPersonnel;
    
    /**
     * Passed to Class.forName when reviving. If it does not name an instantiable
     * PersistableAction, the action is not recreated.
     */
    private String mClassName;
    
    private String mDepartmentGuid;
    
    private String mData;
    
    @Override
    public String getData() {
        return mData;
    }
    
    @Override
    public void setData( final String data ) {
        mData = data;
    }
    
    @Override
    public void setClassName( final String className ) {
        mClassName = className;
    }
    
    @Override
    public void setDepartmentGuid( final String departmentGuid ) {
        mDepartmentGuid = departmentGuid;
    }
    
    @Override
    public void setTimeStamp( final long timeStamp ) {
        mTimeStamp = timeStamp;
    }
    
    @Override
    public String getClassName() {
        return mClassName;
    }
    
    @Override
    public String getDepartmentGuid() {
        return mDepartmentGuid;
    }
    
    @Override
    public String toString() {
        return "ActionData: " +
            "className=" + mClassName +
            " id=" + mId +
            " data=" + mData;
    }
    
    public String getId() {
        return mId;
    }
    
    public void setId( final String id ) {
        mId = id;
    }
    
    public void setFailed( final boolean failed ) {
        this.mFailed = failed;
    }
    
    public boolean isFailed() {
        return mFailed;
    }
    
    public void setPersonnel( final String personnel ) {
        this.mPersonnel = personnel;
    }
    
    public String getPersonnel() {
        return mPersonnel;
    }
    
}
