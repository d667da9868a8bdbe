/*
 * Runs a firmware upgrade on a lock in three stages: the upgrade command itself, a chunk transfer,
 * and a verify step. run first checks the lock's reply to the payload built in getPayload.
 * TransferStep then streams the image in fixed-size chunks, and VerifyStep follows unless the
 * upgrade was cancelled. The channel is then disconnected and reconnected in a polling loop, with
 * an optional login, before waiting for completion. The volatile cancelled flag is read by both
 * the transfer loop and the reconnect loop, so another thread can stop either one.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import timber.log.Timber;
import se.dravavia.tesapp.managers.bt.AccessKey;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.LockException;
import se.dravavia.tesapp.managers.bt.commonlock.ProgramImage;
import se.dravavia.tesapp.managers.bt.commonlock.TimedOutException;
import se.dravavia.tesapp.managers.bt.protocol.ProgressCallback;

public final class UpgradeCommand extends TimedCommand {
    ProgramImage program;
    public ProgressCallback listener;
    private LoginCommand callback;
    /**
     * Set from another thread to stop the transfer and the reconnect wait.
     */
    public volatile boolean cancelled;

    public UpgradeCommand(ProgramImage program, LoginCommand callback) {
        super(120*1000);
        this.program = program;
        this.callback = callback;
    }

    @Override
	protected byte[] getPayload() throws IOException {
        ByteArrayOutputStream array = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(array);

        // DataOutputStream.write(int) sends only the low byte of the type code.
        out.write(program.info.type);
        out.writeInt(program.size);
        out.writeInt(program.sequence);

        // Sends the chunk count minus one, using integer division, so any partial tail chunk is
        // not counted: size 1024 with chunkSize 128 gives 8-1=7, and size 1000 also gives 7-1=6.
        out.writeShort((program.size / program.chunkSize ) - 1);
        out.write(program.data);

        return array.toByteArray();
    }

    @Override
	public int getCommandId() { return 61; }

    @Override
	public void run(AccessKey key, CommandChannel channel) throws IOException {
        // 61

        Response response = new Response(channel.receive());
        response.verifyStatus();

        new TransferStep().execute(key, channel);

        // If the transfer was cancelled, verification is skipped. The code still disconnects, and
        // the reconnect loop below breaks at once and throws "Upgrade cancelled."
        if (!cancelled) {
            new VerifyStep().execute(key, channel);
        }

        // Short pause before continuing.
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        channel.disconnect();

        // The reconnect window is 180000 ms, or three minutes. Each pass sleeps 2 s before
        // checking the deadline, which allows about 90 attempts.
        long timeout = System.currentTimeMillis() + 180000L;
        while (true) {
            if (cancelled) {
                break;
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Give up once the timeout has passed.
            if (System.currentTimeMillis() > timeout) {
                throw new TimedOutException();
            }

            try {
                channel.reconnect();

            } catch (IOException e) {
                // The lock can not be reached yet; try again.
                Timber.i("Retrying in two seconds...");
                continue;
            }

            // If login fails, the channel is reset and login is retried once; a second failure
            // propagates out of run.
            if (callback != null) {
                try {
                    callback.execute(key, channel);
                } catch (Exception e) {
                    Timber.d(e, "Got exception :");
                    channel.reset();
                    callback.execute(key, channel);
                }
            }

            awaitCompletion(key, channel);
            return;
        }

        // Reached only through the cancelled break.
        throw new LockException("Upgrade cancelled.");
    }

    public final class TransferStep extends BaseCommand {
        @Override
        public int getCommandId() { return 62; }

        /**
         * Kept in a field because writeBody takes each chunk from it, and writeBody is the only
         * place that advances it.
         */
        ProgramImage.ChunkEnumerator chunks;

        @Override
        public void execute(AccessKey key, CommandChannel channel) throws IOException {
            // A new enumerator reads its first chunk ahead at construction, so an empty image
            // sends nothing.
            chunks = program.new ChunkEnumerator(program.chunkSize);
            // 62
            while(chunks.hasMoreElements() && ! UpgradeCommand.this.cancelled) {
                channel.send(this);

                Response response = new Response(channel.receive());
                response.verifyStatus();
                // Progress is in tenths of a percent from 0 to 1000, using the offset just past
                // the sent chunk: 512 of 1024 bytes gives 500.
                int prog = (1000 * chunks.offset) / program.size;
                if (listener != null) {
                    listener.onProgress(prog);
                }
            }
        }

        @Override
        public void writeBody(DataOutputStream out) throws IOException {
            // The offset is captured before nextElement, because nextElement adds the chunk's
            // length to it.
            int offset = chunks.offset;
            byte[] payload = (byte[]) chunks.nextElement();

            final int len = payload.length;

            // The length field counts 4 bytes of offset plus 2 bytes of data length plus the
            // padded chunk, which is chunkLength + 6.
            out.writeInt(chunks.chunkLength + 6);
            out.writeInt(offset);

            out.writeShort(len);
            out.write(payload, 0, len);

            // A short final chunk is padded with 0xFF to the full chunk length, so every frame is
            // the same size: 40 bytes in a 128-byte chunk get 88 padding bytes.
            int bytesToPadWith = chunks.chunkLength - len;
            if (bytesToPadWith <= 0) return;
            byte[] padding = new byte[bytesToPadWith];
            for(int i = 0 ; i < padding.length ; ++ i) padding[i] = (byte) 0xFF;
            out.write(padding);
        }
    }

    /**
     * Only the command id is supplied; the rest of its behavior comes from BaseCommand.
     */
    public final class VerifyStep extends BaseCommand {
        @Override
        public int getCommandId() { return 63; }
    }
}
