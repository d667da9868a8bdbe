package se.dravavia.tesapp.managers.bt.commonlock;

import java.io.IOException;
import java.io.InputStream;

/**
 * A block of data, such as a firmware image, that can be read from the start any number of times.
 */
public interface DataSource {
    /** Opens a new stream over the data, positioned at its first byte. */
    InputStream openStream() throws IOException;

    /** The number of bytes the stream delivers. */
    int getLength();
}
