package se.dravavia.tesapp.managers.bt.timestamp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base of the streams that decode what a lock sends. Subclasses read the raw bytes from source;
 * closing this stream closes the source.
 */
public abstract class TimestampInputStream extends InputStream {
    protected final InputStream source;

    protected TimestampInputStream(InputStream source) {
        this.source = source;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
