package se.dravavia.tesapp.managers.bt;

import android.util.Base64;

import java.util.Date;

import se.dravavia.tesapp.managers.bt.timestamp.BlockCipher;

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
        this.keyBytes = Base64.decode(encodedKey, Base64.NO_WRAP);
        this.encodedKey = encodedKey;
        this.keyId = keyId;
    }

    public static byte[] encryptBlock(final byte[] challenge, byte[] key) {
        final BlockCipher blockCipher;
        final byte[] response;

        blockCipher = new BlockCipher();
        response = new byte[16];
        blockCipher.update(key, 0, key.length);
        blockCipher.update(challenge, 0, challenge.length);
        // Fill the rest of the buffer with the number of padding bytes
        final byte padding = (byte) (blockCipher.buffer.length - blockCipher.bufferPos);
        for (int i = blockCipher.bufferPos; i < blockCipher.buffer.length; i++) {
            blockCipher.buffer[i] = padding;
        }
        blockCipher.prepareBlock(blockCipher.buffer);
        blockCipher.processBlock(blockCipher.buffer);
        blockCipher.processBlock(blockCipher.finalBlock);
        System.arraycopy(blockCipher.output, blockCipher.outputOffset, response, 0,
                16);
        blockCipher.reset();

        return response;
    }
}
