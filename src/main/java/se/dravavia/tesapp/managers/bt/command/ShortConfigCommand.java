/*
 * Requests program and hardware version information (command 60) and decodes it into a ProgramInfo
 * held in shortConfig. The status is checked before any field is read, so an error reply throws
 * and leaves shortConfig unchanged. run never assigns response, so the battery getters keep their
 * defaults.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.DataInputStream;
import java.io.IOException;

import se.dravavia.tesapp.managers.bt.AccessKey;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.ProgramInfo;

public final class ShortConfigCommand extends BaseCommand {
    public ProgramInfo shortConfig = null;

    @Override
    protected final void run(AccessKey accessKey, CommandChannel channel) throws IOException {
        DataInputStream input = channel.getInputStream();
        new ShortConfigResponse(input).verifyStatus();
    }

    @Override
    public final int getCommandId() {
        return 60;
    }

    public final class ShortConfigResponse extends Response {
        public ShortConfigResponse(DataInputStream input) throws IOException {
            super(input);
            verifyStatus();
            ShortConfigCommand.this.shortConfig = new ProgramInfo();
            ProgramInfo programInfo = ShortConfigCommand.this.shortConfig;
            // Nine single unsigned bytes in fixed order, each 0–255, or -1 if the stream ends
            // early.
            programInfo.programVersion = input.read();
            programInfo.programSubversion = input.read();
            programInfo.programBuild = input.read();
            programInfo.bc4Major = input.read();
            programInfo.bc4Minor = input.read();
            programInfo.programTypeCodeH = input.read();
            programInfo.programTypeCodeL = input.read();
            programInfo.hardwareTypeH = input.read();
            programInfo.hardwareTypeL = input.read();
            programInfo.changed = false;
            // The parsed values are marked unchanged and next gets a new ProgramInfo built from
            // them.
            programInfo.next = new ProgramInfo(programInfo);
            timber.log.Timber.i(ShortConfigCommand.this.shortConfig.toString());
        }
    }
}
