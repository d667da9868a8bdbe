package se.dravavia.tesapp.managers.bt;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import se.dravavia.tesapp.managers.bt.commonlock.DataSource;
import se.dravavia.tesapp.managers.bt.commonlock.HardwareVersion;

/**
 * A {@link DataSource} backed by Base64 encoded data.
 */
public final class EncryptedDataSource implements DataSource {
    /**
     * The decoded data given at construction.
     */
    public byte[] encodedData;
    /**
     * The data payload served by {@link #openStream()}.
     */
    private byte[] payload;
    /**
     * The number of bytes in the payload.
     */
    private int length = -1;

    public HardwareVersion source;

    public int declaredLength;

    /**
     * @param sourceIn the source
     * @param dataIn   the data in Base64 format
     * @param payload  the payload in Base64 format
     * @param length   the Length
     * @throws IOException IO Exception
     */
    public EncryptedDataSource(
            final HardwareVersion sourceIn,
            final String dataIn,
            final String payload,
            int length)
            throws IOException
    {
        source = sourceIn;
        encodedData = Base64.decode(dataIn, Base64.DEFAULT);
        this.payload = Base64.decode(payload, Base64.DEFAULT);
        this.length = countBytes();
        declaredLength = length;
    }

    private int countBytes() {
        int bytes = 0;
        InputStream inputStream = null;
        try {
            inputStream = openStream();
            // Count the payload bytes
            for (int value = inputStream.read(); value != -1; value = inputStream.read()) {
                bytes++;
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ioe) {
                }
            }
        }

        return bytes;
    }

    @Override
    public final InputStream openStream() throws IOException {
        return new ByteArrayInputStream(payload);
    }

    @Override
    public final int getLength() {
        return length;
    }
}
