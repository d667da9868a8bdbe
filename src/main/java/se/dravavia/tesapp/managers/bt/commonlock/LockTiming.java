/*
 * Holds the lock and unlock timing limits as public integer fields, with matching fields for each
 * direction. hardCurrentBoostTime and holdTimeUnlock start at -2, which means unset, and toString
 * leaves them out while they keep that value. Only the two setters raise the changed flag. The
 * copy constructor copies every value field but not changed or next, and next lets instances be
 * chained.
 */
package se.dravavia.tesapp.managers.bt.commonlock;

/**
 * Contains the setting which control when locking and unlocking ends.
 *
 */
public final class LockTiming {
    public int minTimeLock, minTimeUnlock, maxTimeLock, maxTimeUnlock;

    public int bumpLimitLock, slopeLimitLock, bumpLengthLock;
    public int bumpLimitUnlock, slopeLimitUnlock, bumpLengthUnlock;

    public int hardDropLimit;

    public int hardCurrentLimit;
    public int hardCurrentDerivateLimit;

    // -2 means the value is not set.
    public int hardCurrentBoostTime = -2;
    public int holdTimeUnlock = -2;
    
    /**
     * Raised by setMaxTimeUnlock and setHoldTimeUnlock; direct writes to the public fields leave
     * it unchanged.
     */
    public boolean changed;
    public LockTiming next;

    /**
     * The -2 markers are copied as they stand, so an unset source yields an unset copy.
     */
    public LockTiming(LockTiming copy) {
        minTimeLock = copy.minTimeLock;
        minTimeUnlock = copy.minTimeUnlock;
        maxTimeLock = copy.maxTimeLock;
        maxTimeUnlock = copy.maxTimeUnlock;

        bumpLimitLock = copy.bumpLimitLock;
        slopeLimitLock = copy.slopeLimitLock;
        bumpLengthLock = copy.bumpLengthLock;

        bumpLimitUnlock = copy.bumpLimitUnlock;
        slopeLimitUnlock = copy.slopeLimitUnlock;
        bumpLengthUnlock = copy.bumpLengthUnlock;

        hardDropLimit = copy.hardDropLimit;

        hardCurrentLimit = copy.hardCurrentLimit;
        hardCurrentDerivateLimit = copy.hardCurrentDerivateLimit;

        hardCurrentBoostTime = copy.hardCurrentBoostTime;
        holdTimeUnlock = copy.holdTimeUnlock;
    }
    public LockTiming() {
        
    }
    public void setMaxTimeUnlock(int maxTimeUnlock) {
        this.maxTimeUnlock = maxTimeUnlock;
        changed = true;
        
    }
    
    /**
     * The value is stored as given, with no conversion or range check.
     */
    public void setHoldTimeUnlock(int timeInSeconds) {
    	this.holdTimeUnlock = timeInSeconds;
        changed = true;
    	
    }
    public String toString() {
        StringBuffer str = new StringBuffer();
        str.append("minTimeLock: "+minTimeLock+"\r\n");
        str.append("minTimeUnlock: " +minTimeUnlock+"\r\n");
        str.append("maxTimeLock: "+maxTimeLock+"\r\n");
        str.append("maxTimeUnlock: "+maxTimeUnlock +"\r\n");

        str.append("bumpLimitLock: "+bumpLimitLock+"\r\n");
        str.append("slopeLimitLock: "+slopeLimitLock+"\r\n");
        str.append("bumpLengthLock: "+bumpLengthLock+"\r\n");

        str.append("bumpLimitUnlock: "+bumpLimitUnlock+"\r\n");
        str.append("slopeLimitUnlock: "+slopeLimitUnlock+"\r\n");
        str.append("bumpLengthUnlock: "+bumpLengthUnlock+"\r\n");

        str.append("hardDropLimit: "+hardDropLimit+"\r\n");

        str.append("hardCurrentLimit: "+hardCurrentLimit+"\r\n");
        str.append("hardCurrentDerivateLimit: "+hardCurrentDerivateLimit+"\r\n");
        // Each optional field is printed only when it no longer holds its -2 marker.
        if(hardCurrentBoostTime!=-2){
            str.append("hardCurrentBoostTime: "+hardCurrentBoostTime+"\r\n");          
        }

        if(holdTimeUnlock!=-2){
            str.append("holdTimeUnlock: "+holdTimeUnlock+"\r\n");          
        }
        
        return str.toString();
        
    }
}
