/*
 * Serializes a LockTiming into the payload of command 55, in the same field order that
 * ExtendedConfigCommand reads. A null config gives a null payload, which BaseCommand sends as
 * length 0.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import se.dravavia.tesapp.managers.bt.commonlock.LockTiming;

public final class WriteExtendedConfigCommand extends BaseCommand {
    private LockTiming extendedConfig;

    public WriteExtendedConfigCommand(LockTiming extendedConfig) {
        this.extendedConfig = extendedConfig;
    }

    @Override
    protected final byte[] getPayload() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        if (extendedConfig == null) {
            return null;
        } else {
            LockTiming lockTiming = extendedConfig;
            DataOutputStream dataOutput = new DataOutputStream(output);
            dataOutput.writeShort(lockTiming.minTimeLock);
            dataOutput.writeShort(lockTiming.minTimeUnlock);
            dataOutput.writeShort(lockTiming.maxTimeLock);
            dataOutput.writeShort(lockTiming.maxTimeUnlock);
            dataOutput.writeShort(lockTiming.bumpLimitLock);
            dataOutput.writeShort(lockTiming.slopeLimitLock);
            dataOutput.writeShort(lockTiming.bumpLengthLock);
            dataOutput.writeShort(lockTiming.bumpLimitUnlock);
            dataOutput.writeShort(lockTiming.slopeLimitUnlock);
            dataOutput.writeShort(lockTiming.bumpLengthUnlock);
            // The hardDropLimit slot is always filled with 65535, whatever the field holds.
            dataOutput.writeShort(65535);
            dataOutput.writeShort(lockTiming.hardCurrentLimit);
            dataOutput.writeShort(lockTiming.hardCurrentDerivateLimit);
            // Failures in the optional tail are logged, and the bytes written so far are still
            // returned.
            try {
                // The boost time byte and the hold time short are each written only when not -2,
                // so the payload is 26, 27, 28 or 29 bytes long.
                if (lockTiming.hardCurrentBoostTime != -2) {
                    dataOutput.write(lockTiming.hardCurrentBoostTime);
                }
                if (lockTiming.holdTimeUnlock != -2) {
                    dataOutput.writeShort(lockTiming.holdTimeUnlock);
                }
            } catch (Exception ex) {
                timber.log.Timber.w(ex, "********hardCurrentBoostTime writeShort = ");
            }
            return output.toByteArray();
        }
    }

    @Override
    public final int getCommandId() {
        return 55;
    }
}
