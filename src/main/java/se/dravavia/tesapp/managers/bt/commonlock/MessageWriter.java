package se.dravavia.tesapp.managers.bt.commonlock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes framed messages, the mirror of {@link MessageReader}. Bytes are collected until flush,
 * which sends them as one frame: 0xC0, the data and a checksum byte (the sum of the data bytes
 * modulo 256), then 0xC1. Inside the frame the bytes 0xC0, 0xC1 and 0x7D are sent as 0x7D followed
 * by the byte XOR 0x20.
 */
public final class MessageWriter extends OutputStream {
    public static final int FRAME_START = 0xC0;
    public static final int FRAME_END = 0xC1;
    public static final int ESCAPE = 0x7D;

    private final OutputStream target;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public MessageWriter(OutputStream target) {
        this.target = target;
    }

    @Override
    public void write(int b) throws IOException {
        buffer.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        buffer.write(b, off, len);
    }

    /**
     * Sends the collected bytes as one frame. Nothing is sent when no bytes were written.
     */
    @Override
    public void flush() throws IOException {
        if (buffer.size() == 0) {
            target.flush();
            return;
        }
        byte[] data = buffer.toByteArray();
        buffer.reset();

        ByteArrayOutputStream frame = new ByteArrayOutputStream(data.length + 8);
        frame.write(FRAME_START);
        int checksum = 0;
        for (byte b : data) {
            checksum += b & 0xFF;
            writeEscaped(frame, b & 0xFF);
        }
        writeEscaped(frame, checksum % 256);
        frame.write(FRAME_END);

        target.write(frame.toByteArray());
        target.flush();
    }

    private static void writeEscaped(ByteArrayOutputStream frame, int b) {
        if (b == FRAME_START || b == FRAME_END || b == ESCAPE) {
            frame.write(ESCAPE);
            frame.write(b ^ 0x20);
        } else {
            frame.write(b);
        }
    }

    @Override
    public void close() throws IOException {
        target.close();
    }
}
