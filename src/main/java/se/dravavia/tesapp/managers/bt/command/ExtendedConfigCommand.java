/*
 * Requests the lock's timing configuration (command 54) and decodes the reply into a LockTiming
 * kept in extendedConfig. The reply's constructor checks the status before reading any field, so
 * an error status throws and leaves extendedConfig unchanged; run checks it again afterwards.
 * Since run never assigns response, the battery getters keep their defaults for this command.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.DataInputStream;
import java.io.IOException;

import se.dravavia.tesapp.managers.bt.AccessKey;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.LockTiming;

public final class ExtendedConfigCommand extends BaseCommand {
    public LockTiming extendedConfig = null;

    @Override
    protected final void run(AccessKey accessKey, CommandChannel channel) throws IOException {
        DataInputStream input = channel.getInputStream();
        new ExtendedConfigResponse(input).verifyStatus();
    }

    @Override
    public final int getCommandId() {
        return 54;
    }

    public final class ExtendedConfigResponse extends Response {
        public ExtendedConfigResponse(DataInputStream input) throws IOException {
            super(input);
            verifyStatus();
            ExtendedConfigCommand.this.extendedConfig = new LockTiming();
            LockTiming lockTiming = ExtendedConfigCommand.this.extendedConfig;
            // Each short is masked to an unsigned value in 0–65535, so the bytes FF FF give 65535
            // rather than -1.
            lockTiming.minTimeLock = input.readShort() & 65535;
            lockTiming.minTimeUnlock = input.readShort() & 65535;
            lockTiming.maxTimeLock = input.readShort() & 65535;
            lockTiming.maxTimeUnlock = input.readShort() & 65535;
            lockTiming.bumpLimitLock = input.readShort() & 65535;
            lockTiming.slopeLimitLock = input.readShort() & 65535;
            lockTiming.bumpLengthLock = input.readShort() & 65535;
            lockTiming.bumpLimitUnlock = input.readShort() & 65535;
            lockTiming.slopeLimitUnlock = input.readShort() & 65535;
            lockTiming.bumpLengthUnlock = input.readShort() & 65535;
            lockTiming.hardDropLimit = input.readShort() & 65535;
            lockTiming.hardCurrentLimit = input.readShort() & 65535;
            lockTiming.hardCurrentDerivateLimit = input.readShort() & 65535;

            // Failures in the optional tail are logged and swallowed so the mandatory fields still
            // reach the caller.
            try {
                if (input.available() > 0) {
                    timber.log.Timber.i("Read hardCurrentBoostTime: %s", input.available());
                    // The boost time byte is read only when exactly three bytes remain, one byte
                    // plus a two-byte hold time; any other remainder leaves the field as it was.
                    if (input.available() == 3)
                        lockTiming.hardCurrentBoostTime = input.read();
                    timber.log.Timber.i("Read hardCurrentBoostTime: %s", lockTiming.hardCurrentBoostTime);
                }
            } catch (Exception ex) {
                timber.log.Timber.w(ex, "********hardCurrentBoostTime read = ");
            }

            try {
                if (input.available() > 0) {
                    int available = input.available();

                    timber.log.Timber.i("Read holdTimeUnlock: %s", available);
                    // When hardCurrentBoostTime is -2, the value the write command treats as
                    // absent, all trailing bytes are consumed and dropped; otherwise a signed hold
                    // time is read only if exactly two bytes remain.
                    if (lockTiming.hardCurrentBoostTime != -2) {
                        if (available == 2)
                            lockTiming.holdTimeUnlock = input.readShort();
                    } else {
                        for (int i = 0; i < available; i++) {
                            input.read();
                        }
                    }

                    timber.log.Timber.i("Read holdTimeUnlock: %s", lockTiming.holdTimeUnlock);
                }
            } catch (Exception ex) {
                timber.log.Timber.w(ex, "********holdTimeUnlock read = ");
            }

            lockTiming.changed = false;
            // The parsed values are marked unchanged and next gets a separate LockTiming built
            // from them.
            lockTiming.next = new LockTiming(lockTiming);
            timber.log.Timber.i(ExtendedConfigCommand.this.extendedConfig.toString());
        }
    }
}
