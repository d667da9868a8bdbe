/*
 * Keeps a key in two forms, the Base64 text and the bytes decoded once in the constructor, along
 * with an identifier and a validity window. A static helper turns a challenge and raw key bytes
 * into a 16-byte response. The helper takes bytes rather than an AccessKey, so callers pass
 * keyBytes themselves.
 */
package se.dravavia.tesapp.managers.bt;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Holds a Base64 encoded access key together with its validity period.
 */
public final class AccessKey {
    public final Date validTo;
    public final Date validFrom;
    private final String encodedKey;
    public final String keyId;
    public final byte[] keyBytes;

    public AccessKey(
            final Date validFrom,
            final Date validTo,
            final String encodedKey,
            final String keyId)
    {
        this.validFrom = validFrom;
        this.validTo = validTo;
        // Decoding happens once here; text that is not valid Base64 makes Base64.decode throw
        // IllegalArgumentException, so the constructor fails instead of storing a partial key.
        this.keyBytes = Base64.decode(encodedKey, Base64.NO_WRAP);
        this.encodedKey = encodedKey;
        this.keyId = keyId;
    }

    public static byte[] encryptBlock(final byte[] challenge, byte[] key) {
        final MessageDigest blockCipher;
        final byte[] response;

        // The response is the MD2 digest (16 bytes) of the key bytes followed by the challenge.
        try {
            blockCipher = MessageDigest.getInstance("MD2");
        } catch (NoSuchAlgorithmException e) {
            // The checked exception becomes an unchecked one, so callers need no handler; every
            // call fails the same way when the platform has no MD2 provider.
            throw new IllegalStateException("MD2 is not available", e);
        }
        // An MD2 digest is always 16 bytes long, so the copy below fills this whole array.
        response = new byte[16];
        blockCipher.update(key, 0, key.length);
        blockCipher.update(challenge, 0, challenge.length);
        System.arraycopy(blockCipher.digest(), 0, response, 0,
                16);

        return response;
    }
}
