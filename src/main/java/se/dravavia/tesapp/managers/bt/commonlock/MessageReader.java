/*
 * Decodes framed messages from a byte stream and serves them one at a time as ordinary reads.
 * readMessage collects bytes until the 0xC1 end marker. It drops the 0xC0 and 125 marker bytes,
 * XORs bit 5 of the byte after a 125 escape, and checks a trailing mod-256 sum checksum. A
 * watchdog thread closes the source once the per-message deadline passes, which unblocks a pending
 * read. The decoded frame, without its checksum, becomes the current input that read and available
 * serve until it is used up.
 */
package se.dravavia.tesapp.managers.bt.commonlock;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import timber.log.Timber;
import se.dravavia.tesapp.managers.bt.timestamp.TimestampInputStream;

public final class MessageReader extends TimestampInputStream {
    private long startTime = System.currentTimeMillis() + 10000, deadline;
    private int timeoutMillis;
    private boolean done;

    private InputStream input;

    public MessageReader(InputStream source, int timeoutMillis) throws IOException {
        super(source);
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * A new frame is read only when the current one is exhausted, so this call may block for a
     * whole message.
     */
    public int read() throws IOException {
        if(input == null || input.available() == 0)
            input = readMessage();
        return input.read();
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        for(int i = off ; i < off + len ; ++ i) {
            // A bulk read stops at a frame boundary after the first byte, so one call never
            // returns bytes from two messages.
            if(i > off && input.available() == 0) return i - off;
            int b = read();
            if(b == -1) {
                if(i == off) return -1;
                return i - off;
            }
            buf[i] = (byte) (((int) b) & 0xFF);
        }
        return len;
    }

    private boolean isTimedOut() {
        return System.currentTimeMillis() > deadline;
    }

    private InputStream readMessage() throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        Timber.i("Reading entire msg...");

        // The deadline is reset for each message, not for the stream as a whole.
        deadline = System.currentTimeMillis() + timeoutMillis;
        done = false;
        // Each call gets its own finished flag, so its watchdog stops once this call returns or
        // throws.
        final AtomicBoolean finished = new AtomicBoolean(false);

        // This watchdog closes the source stream once the deadline passes. It stops when
        // this call's finished flag is set in the finally block below.
        new Thread(new Runnable() {
            @Override
            public void run() {
            	if(finished.get()) return;
                while(true) {
                	if(finished.get()) break;
                    if(isTimedOut()) {
                        try {
							if(source != null) {
								source.close();
							}
						} catch (IOException e) {
						}
						break;
                    } else {
                    	try {Thread.sleep(1000);} catch (InterruptedException e) {}
                    }

                }
            }
        }).start();
        boolean bFirstRound = true;
        int prevb = -1;

        try {
          while(!isTimedOut()) {
            // Wait for the first bytes of the message to arrive.
            if(bFirstRound) {
            	bFirstRound = false;
            	int waitcount = 0;
            	// Waits up to 150 × 50 ms = 7.5 s for the first byte; if none arrives, it fails
            	// with LockException code 232.
            	while (source.available() == 0 && waitcount < 150) {
            		waitcount++;
                    try {Thread.sleep(50);} catch (InterruptedException e) {}
            	}
            	if(waitcount == 150) {
            	        Timber.e("---------------varning LockException --------------");
                        throw new LockException(232);
            	}
            }

            int b = source.read();
            if( b == -1 ) {
            	throw new EOFException("Unexpected EOF.");
            }
            // Recording prevb here means a 125 escapes the next data byte, while a 0xC0 clears any
            // pending escape.
            if( b == 0xC0 || b == 125) { // Frame start or escape marker: not part of the data.
            	prevb = b;
                continue;
            }
            else if(b == 0xC1) { // End of buffer: verify checksum and return
            	Timber.i("---");
                final byte[] data = buffer.toByteArray();
                verifyChecksum(data);

                // The length is size minus one, so the trailing checksum byte is left out of the
                // returned data.
                return new ByteArrayInputStream(data, 0, buffer.size()-1);
            }
            else {
                int data = b;
                // After a 125 escape, 0x5D becomes 0x5D ^ 0x20 = 0x7D.
                if(prevb == 125) { // Flip the 6th bit on escape...
                  data = data ^ (1<<5);
                }

                buffer.write(data);
                prevb = b;
            }
            
          }
        }
        finally { done = true; finished.set(true); }
        // Reached when the loop ends because the deadline passed.
        throw new TimedOutException();
    }

    private static void verifyChecksum(byte[] data) throws IOException {
        if(data.length == 0)
            throw new IOException("Bad checksum. No checksum byte.");
        // For data [1, 2, 3, 6], the first three bytes sum to 6, and 6 mod 256 = 6 matches the
        // last byte. Bytes are masked to 0–255 before summing.
        int expected = ((int) data[data.length-1]) & 0xFF;
        int checksum = 0;
        for(int i = 0 ; i < data.length - 1 ; ++ i)
        	checksum += ((int) data[i]) & 0xFF;
        checksum = checksum % ((int) 0xFF+1);
        if(checksum != expected)
            throw new IOException("Bad checksum. Summed "+checksum+" expected "+expected);
    }

    /**
     * Counts only the bytes left in the current decoded frame, which is 0 before the first read.
     */
    public int available() throws IOException {
        if(input == null) return 0;
        return input.available();
    }
}
