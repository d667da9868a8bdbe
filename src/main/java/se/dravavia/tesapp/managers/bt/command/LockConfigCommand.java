/*
 * Requests the lock configuration (command 50) and decodes the reply into a LockConfig kept in
 * lockConfig. Unlike the other config readers it assigns the outer response, so battery level and
 * flags are available after run.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.DataInputStream;
import java.io.IOException;

import se.dravavia.tesapp.managers.bt.AccessKey;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.LockConfig;

public final class LockConfigCommand extends BaseCommand {
    public LockConfig lockConfig = null;

    @Override
    protected final void run(AccessKey accessKey, CommandChannel channel) throws IOException {
        DataInputStream input = channel.getInputStream();
        new LockConfigResponse(input).verifyStatus();
    }

    @Override
    public final int getCommandId() {
        return 50;
    }

    public final class LockConfigResponse extends Response {
        public LockConfigResponse(DataInputStream input) throws IOException {
            super(input);
            LockConfigCommand.this.response = this;
            verifyStatus();
            LockConfigCommand.this.lockConfig = new LockConfig();
            LockConfig lockConfig = LockConfigCommand.this.lockConfig;
            // Layout: two flag bytes, four shorts, a sound flag byte, a lock type byte, then the
            // serial number; a flag is true only when its byte is exactly 1.
            lockConfig.isMountedRight = input.read() == 1;
            lockConfig.motorOption = input.read() == 1;
            lockConfig.batteryGoodLevelThreshold = input.readShort();
            lockConfig.batteryBadLevelThreshold = input.readShort();
            lockConfig.sessionMaxTime = input.readShort();
            lockConfig.minimumWakeTime = input.readShort();
            lockConfig.isSoundEnabled = input.read() == 1;
            lockConfig.lockType = input.readByte();
            // Reads up to as many bytes as the serialNumber array already held by the LockConfig.
            input.read(lockConfig.serialNumber);

            try {
                // The low battery level is optional and read only when bytes remain after the
                // serial number.
                if (input.available() > 0)
                    lockConfig.batteryLowLevel = input.readShort();
            } catch (Exception ex) {
                timber.log.Timber.w(ex, "********exception read = ");
            }
            lockConfig.changed = false;
            lockConfig.next = new LockConfig(lockConfig);
            timber.log.Timber.i(LockConfigCommand.this.lockConfig.toString());
        }
    }
}
