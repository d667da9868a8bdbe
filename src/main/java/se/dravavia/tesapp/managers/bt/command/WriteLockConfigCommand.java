/*
 * Serializes a LockConfig into the payload of command 51 in the order that LockConfigCommand reads
 * it, but without a serial number.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import se.dravavia.tesapp.managers.bt.commonlock.LockConfig;

public final class WriteLockConfigCommand extends BaseCommand {
    private LockConfig lockConfig;

    public WriteLockConfigCommand(LockConfig lockConfig) {
        this.lockConfig = lockConfig;
    }

    @Override
    protected final byte[] getPayload() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        LockConfig lockConfig = this.lockConfig;
        DataOutputStream dataOutput = new DataOutputStream(output);

        // Overwrites the thresholds on the passed LockConfig itself before writing, so the
        // caller's object holds 7500 and 6400 afterwards.
        lockConfig.batteryGoodLevelThreshold = 7500;
        lockConfig.batteryBadLevelThreshold = 6400;

        dataOutput.writeByte(lockConfig.isMountedRight ? 1 : 0);
        dataOutput.writeByte(lockConfig.motorOption ? 1 : 0);
        dataOutput.writeShort(lockConfig.batteryGoodLevelThreshold);
        dataOutput.writeShort(lockConfig.batteryBadLevelThreshold);
        dataOutput.writeShort(lockConfig.sessionMaxTime);
        dataOutput.writeShort(lockConfig.minimumWakeTime);
        dataOutput.writeByte(lockConfig.isSoundEnabled ? 1 : 0);
        dataOutput.writeByte(lockConfig.lockType);
        try {
            // batteryLowLevel is left out when it is -2; otherwise it is set to 7000 on the object
            // and written, making the payload 14 bytes instead of 12.
            if (lockConfig.batteryLowLevel != -2) {
                lockConfig.batteryLowLevel = 7000;
                dataOutput.writeShort(lockConfig.batteryLowLevel);
            }
        } catch (Exception ex) {
            timber.log.Timber.w(ex, "********exception write = ");
        }
        return output.toByteArray();
    }

    @Override
    public final int getCommandId() {
        return 51;
    }
}
