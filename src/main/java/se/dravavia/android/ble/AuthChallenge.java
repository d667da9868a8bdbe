/*
 * Holds one lock session's validity window, shared secret and user code, and turns the lock's
 * challenge bytes into a 16-byte answer. One public constructor sets the window as epoch seconds.
 * The other sets it as dates plus an hour string. PacketEncoder.buildPacket uses positive seconds
 * first, then the dates.
 */
package se.dravavia.android.ble;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import timber.log.Timber;

public class AuthChallenge {

    private static final String TAG = "b";

    int startSeconds;

    int endSeconds;

    Date startDate;
    Date endDate;

    String timeZoneHours;

    private byte[] secret;

    public String userCode;

    private AuthChallenge(byte[] secret, String userCode) {
        this.secret = secret;
        this.userCode = userCode;
    }

    public AuthChallenge(Date startDate, Date endDate, byte[] secret, String userCode, String timeZoneHours) {
        this(secret, userCode);

        this.startDate = startDate;
        this.endDate = endDate;

        this.timeZoneHours = timeZoneHours;
    }

    public AuthChallenge(int startSeconds, int endSeconds, byte[] secret, String userCode) {
        this(secret, userCode);

        this.startSeconds = startSeconds;
        this.endSeconds = endSeconds;
    }

    /**
     * Hashes the secret followed by the input with SHA-256 and keeps the first 16 of the 32 digest
     * bytes; e.g. a 16-byte secret and a 16-byte challenge give a 32-byte hash input. Without
     * SHA-256 the answer is 16 zero bytes.
     */
    public final byte[] computeChallengeResponse(byte[] diets) {
        byte[] combined = new byte[secret.length + diets.length];
        byte[] split = new byte[16];
        String algorithm = "SHA-256";

        byte[] fuck;

        System.arraycopy(secret, 0, combined, 0, secret.length);
        System.arraycopy(diets, 0, combined, secret.length, diets.length);

        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.reset();
            fuck = md.digest(combined);
        } catch (NoSuchAlgorithmException e) {
            Timber.tag(TAG).d(e, "getChallengeResponse: No " + algorithm + " algorithm available");
            fuck = new byte[32];
        }

        System.arraycopy(fuck, 0, split, 0, 16);

        return split;
    }
}
