/*
 * Holds a firmware image and its metadata and splits its data source into fixed-size chunks. size
 * is taken from the source's length and chunkSize is fixed at 128. Each ChunkEnumerator opens a
 * new stream from the source and reads one chunk ahead, tracking how many bytes it has handed out.
 * Two images are equal when their sequence numbers match.
 */
package se.dravavia.tesapp.managers.bt.commonlock;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import timber.log.Timber;

/**
 * Stores a program binary image as a data blob.
 *
 */
public final class ProgramImage {
    DataSource source;
    public HardwareVersion info;
    public int size;
    public int sequence;
    public byte[] data;
    public int chunkSize;

    public ProgramImage(DataSource source, HardwareVersion info, byte[] data, int sequence) throws IOException {
        this.info = info;
        this.source = source;
        this.data = data;
        // The size comes from the source, not from the length of data.
        this.size = source.getLength();
        this.sequence = sequence;
        chunkSize = 128;
    }

    public final class ChunkEnumerator implements Enumeration {
        public int offset, chunkLength;
        private InputStream input;
        private byte[] nextChunk;

        public ChunkEnumerator(int chunkLength) throws IOException {
            this.chunkLength = chunkLength;
            input = source.openStream();
            // Reading one chunk ahead lets hasMoreElements test for null without touching the
            // stream.
            nextChunk = readChunk();

        }

        private byte[] readChunk() {
            try {
                byte[] buf = new byte[chunkLength];
                // A single read may return fewer bytes than asked for. Those bytes are trimmed
                // into their own chunk rather than combined with the next read.
                int n = input.read(buf);
                if(n == -1) {
                    return null;
                }
                if(n != chunkLength) {
                    byte[] fittedBuf = new byte[n];
                    System.arraycopy(buf,0,fittedBuf,0,fittedBuf.length);
                    buf = fittedBuf;
                }
                return buf;
            } catch(IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public Object nextElement() {
            byte[] current = nextChunk;
            nextChunk = readChunk();
            // offset counts bytes already handed out, so after three full 128-byte chunks it is
            // 384.
            offset += current.length;
            return current;
        }

        @Override
        public boolean hasMoreElements() {
            return nextChunk != null;
        }
    }

    /**
     * Only the sequence number is compared; info, size and data are ignored.
     */
    @Override
    public boolean equals(Object object) {
        try {
            ProgramImage other = (ProgramImage) object;
            Timber.i("%s == %s",this.sequence,other.sequence);
            return (other.sequence == sequence);
        }
        catch(ClassCastException e) { }
        return false;
    }
}
