/*
 * Logs into the lock with a challenge and response exchange and can carry one more command in the
 * same write. write sends the login frame, followed by nextCommand's frame when one is given. run
 * then reads the lock's challenge and compares the phone clock and the lock's timestamp with the
 * key's validity window. From that it rejects the login, answers the challenge or asks the server
 * for a temporary key. After an answer, the reply is read by nextCommand's run when a command is
 * bundled, otherwise by the challenge command's own run.
 */
package se.dravavia.tesapp.managers.bt.command;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import se.dravavia.tesapp.actions.DtoMapper;
import se.dravavia.tesapp.actions.ServerDataLoader;
import se.dravavia.tesapp.managers.bt.AccessKey;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.LockException;
import se.dravavia.tesapp.managers.bt.commonlock.TimedOutException;
import se.dravavia.tesapp.managers.bt.timestamp.DateEncoder;
import se.dravavia.tesapp.managers.lock.LockError;
import se.dravavia.tesapp.managers.lockadapter.LockCallback;
import se.dravavia.tesapp.tesrest.actionhandler.actions.GetTemporaryKeyAction;
import se.dravavia.tesapp.tesrest.model.actiondata.gettemporarykey.TemporaryKeySentData;
import se.dravavia.tesapp.tesrest.model.generaldata.TBDNDto;
import se.dravavia.tesapp.util.DateHelper;

/**
 * This command logs into the lock and optionally sends a command with it.
 *
 */
public final class LoginCommand extends BaseCommand {
    private boolean useTemporaryKey;
    private AccessKey lock;
    private BaseCommand nextCommand;
    /**
     * Receives the outcome of the temporary key request, which is reported here instead of through
     * exceptions from run.
     */
    LockCallback callback;
    private ServerDataLoader dm80Client;

    public LoginCommand(AccessKey lock, boolean useTemporaryKey, BaseCommand nextCommand, ServerDataLoader dm80Client, LockCallback callback) {
        this.lock = lock;
        this.useTemporaryKey = useTemporaryKey;
        this.nextCommand = nextCommand;
        this.callback = callback;
        this.dm80Client = dm80Client;
    }

    @Override
    public final void run(final AccessKey accessKey, final CommandChannel channel) throws IOException {
        try {
            DataInputStream input = channel.getInputStream();
            // The challenge reply's status is not checked yet; sendChallenge checks it, so the
            // validity decision below is made first.
            final ChallengeResponse challengeResponse = new ChallengeResponse(input);
            final Date lockTimestamp = challengeResponse.timestamp;

            // Both checks use the validity dates of the key passed to run, while getPayload uses
            // those of the key given to the constructor.
            boolean isCurrentTimeWithinKeyValidity = DateHelper.isInRangeInclusive(
                    Calendar.getInstance().getTime(), accessKey.validFrom, accessKey.validTo);

            boolean isTimestampWithinKeyValidity = DateHelper.isInRangeInclusive(
                    challengeResponse.timestamp, accessKey.validFrom, accessKey.validTo);

            /*
            Is current time out of range and normal key being used.
            Send out of validity time exception.
            */
            if (!isCurrentTimeWithinKeyValidity && !useTemporaryKey) {
                // Example: a key valid from day 1 to day 10 with the phone clock on day 12 fails
                // here with code 71 unless a temporary key is in use.
                throw new LockException(71);
            }

            /*
            Is current time out of range and a temporal key is used
            Send challenge to bt device.
            */
            else if (!isCurrentTimeWithinKeyValidity) {
                timber.log.Timber.i("Using temporary tbdn to send login challenge.");
                sendChallenge(accessKey, channel, challengeResponse);
            }

            /*
            Is current time within range, but the timestamp from the device isn't.
            Get a temporal key.
            */
            else if (!isTimestampWithinKeyValidity) {
                callback.reset();
                timber.log.Timber.i("Lock doesn't have valid date. Fetching temporary TBDN from DM80.");

                // This branch answers no challenge and run returns normally. The result arrives
                // through callback: on success the channel is closed and the fetched key is bound,
                // a mapping failure reports CONNECTION_FAILED, and a server error reports
                // INVALID_KEYS.
                ServerDataLoader loader = dm80Client;
                // Colons are stripped from the key id, so "01:02:03" becomes "010203".
                String deviceAddress = lock.keyId.replace(":", "");
                GetTemporaryKeyAction action = new GetTemporaryKeyAction();
                TemporaryKeySentData data = new TemporaryKeySentData();
                data.deviceAddress = deviceAddress;
                data.lockTime = lockTimestamp;
                action.setTemporaryKeySentData(data);
                loader.serverHandler.addAction(action, loader.loginManager.getActionTarget(), false).singleOrError().subscribe(
                        new SingleObserver() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(Object result) {
                                TBDNDto dto = (TBDNDto) result;
                                try {
                                    timber.log.Timber.i("Successfully fetched temporary TBDN from DM80, proceeding with the login command.");
                                    channel.close();
                                    callback.bindTbdn(DtoMapper.toTbdn(dto));
                                } catch (Exception ex) {
                                    timber.log.Timber.w(ex, "Failed to fetch temporary TBDN from DM80 with exception.");
                                    callback.bindState(LockError.CONNECTION_FAILED);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                timber.log.Timber.w("Failed to fetch temporary TBDN from DM80.");
                                callback.bindState(LockError.INVALID_KEYS);
                            }
                        }
                );
            }

            /*
            Current time is within validity and so is timestamp from device
            Send regular challenge to lock to log in
            */
            else {
                timber.log.Timber.i("Sending challenge to lock.");
                sendChallenge(accessKey, channel, challengeResponse);
            }
        } catch (TimedOutException ex) {
            // Error mapping: a timeout becomes code 135, a LockException (including the 71 above)
            // is rethrown unchanged, and any other IOException becomes code 120.
            timber.log.Timber.w(ex, "");
            throw new LockException(135);
        } catch (LockException ex) {
            timber.log.Timber.w(ex, "");
            throw ex;
        } catch (IOException ex) {
            timber.log.Timber.w(ex, "Status code: %s", 120);
            throw new LockException(120);
        }
    }

    /**
     * verifyStatus throws if the challenge reply reported an error; otherwise the challenge is
     * encrypted with the key bytes and sent as command 11. send is used instead of execute because
     * the reply must be read by whichever command was bundled with the login.
     */
    private void sendChallenge(AccessKey accessKey, CommandChannel channel, ChallengeResponse challengeResponse) throws IOException {
        challengeResponse.verifyStatus();
        byte[] key = AccessKey.encryptBlock(challengeResponse.challenge, accessKey.keyBytes);
        ChallengeCommand challengeCommand = new ChallengeCommand(key);

        channel.send(challengeCommand);

        // Only one reply is read here; with a bundled command, its parsed results and battery
        // values are stored on that command, not on this login.
        if (nextCommand == null) {
            challengeCommand.run(accessKey, channel);
        } else {
            nextCommand.run(accessKey, channel);
        }

        timber.log.Timber.i("BT LoginCommand succeeded.");
    }

    /**
     * The bundled frame follows the login frame directly, and getFlags sets the login frame's
     * flags byte to 1 in that case.
     */
    @Override
    public final void write(DataOutputStream output) throws IOException {
        super.write(output);
        if (nextCommand != null) {
            nextCommand.write(output);
        }
    }

    @Override
    protected final byte[] getPayload() throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        DateEncoder.write(lock.validFrom, output);
        DateEncoder.write(lock.validTo, output);
        DateEncoder.write(Calendar.getInstance().getTime(), output);
        output.write(1);
        byte[] bytes = output.toByteArray();
        return bytes;
    }

    @Override
    protected final int getFlags() {
        return nextCommand == null ? 0 : 1;
    }

    @Override
    public final int getCommandId() {
        return 10;
    }

    /**
     * This is the response sent back from the lock when a login attempt is made
     */
    public final class ChallengeResponse extends Response {
        byte[] challenge;

        public ChallengeResponse(DataInputStream input) throws IOException {
            super(input);
            // Rejects a negative length or one larger than the bytes available: a 16-byte
            // challenge with only 10 bytes buffered fails as an IOException, which run maps to
            // code 120.
            if (dataLength < 0 || dataLength > input.available()) {
                throw new IOException("Invalid challenge length: " + dataLength);
            }
            challenge = new byte[dataLength];
            input.read(challenge);
        }
    }

    /**
     * Carries the encrypted challenge as its payload; its inherited run reads and verifies the
     * lock's reply.
     */
    public final class ChallengeCommand extends BaseCommand {
        byte[] challengeBytes;

        public ChallengeCommand(byte[] challengeBytes) {
            this.challengeBytes = challengeBytes;
        }

        @Override
        protected final byte[] getPayload() {
            return challengeBytes;
        }

        @Override
        public final int getCommandId() {
            return 11;
        }
    }
}
