// Stand-in for the phone's audio recorder (not part of the app), as a Robolectric shadow: Robolectric's MediaRecorder
// writes no file. This one writes what it recorded to its output path on stop: a 3GP file (the app's THREE_GPP with
// AMR_NB at 4.75 kbit/s) with one 20 ms frame of a quiet microphone (zero-filled) for each 20 ms the Android clock ran
// between start and stop. As on a phone, a stop before any frame was recorded fails.
package standin.phone;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

@Implements(MediaRecorder.class)
public class StandinMediaRecorder extends ShadowMediaRecorder {

  private static final int FRAME = 13; // an AMR-NB 4.75 kbit/s frame: its header byte and 95 bits

  private long started;

  @Implementation
  @Override
  protected void start() {
    super.start();
    started = SystemClock.elapsedRealtime();
  }

  @Implementation
  @Override
  protected void stop() {
    super.stop();
    int frames = (int) ((SystemClock.elapsedRealtime() - started) / 20);
    if (frames == 0) {
      throw new RuntimeException("stop failed: nothing recorded");
    }
    try {
      Files.write(Paths.get(getOutputPath()), threeGpp(frames));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** ftyp, mdat with the frames, and moov describing one AMR-NB track of 8000 samples a second, 160 a frame. */
  private static byte[] threeGpp(int frames) {
    byte[] audio = new byte[frames * FRAME];
    for (int i = 0; i < frames; i++) {
      audio[i * FRAME] = 0x04; // frame type 0 (4.75 kbit/s), quality ok
    }
    byte[] ftyp = box("ftyp", text("3gp4"), i32(0), text("isom3gp4"));
    byte[] matrix = cat(i32(0x10000), i32(0), i32(0), i32(0), i32(0x10000), i32(0), i32(0), i32(0), i32(0x40000000));
    int millis = frames * 20;
    byte[] moov = box("moov",
        box("mvhd", i32(0), i32(0), i32(0), i32(1000), i32(millis), i32(0x10000), i16(0x100), new byte[10], matrix,
            new byte[24], i32(2)),
        box("trak",
            box("tkhd", i32(7), i32(0), i32(0), i32(1), i32(0), i32(millis), new byte[8], i16(0), i16(0), i16(0x100),
                i16(0), matrix, i32(0), i32(0)),
            box("mdia",
                box("mdhd", i32(0), i32(0), i32(0), i32(8000), i32(frames * 160), i16(0x55c4), i16(0)), // und
                box("hdlr", i32(0), i32(0), text("soun"), new byte[12], text("SoundHandler\0")),
                box("minf",
                    box("smhd", i32(0), i32(0)),
                    box("dinf", box("dref", i32(0), i32(1), box("url ", i32(1)))),
                    box("stbl",
                        box("stsd", i32(0), i32(1), box("samr", new byte[6], i16(1), new byte[8], i16(2), i16(16),
                            i32(0), i32(8000 << 16), box("damr", text("sdin"), new byte[] {0}, i16(1), new byte[] {0, 1}))),
                        box("stts", i32(0), i32(1), i32(frames), i32(160)),
                        box("stsc", i32(0), i32(1), i32(1), i32(frames), i32(1)),
                        box("stsz", i32(0), i32(FRAME), i32(frames)),
                        box("stco", i32(0), i32(1), i32(ftyp.length + 8)))))));
    return cat(ftyp, box("mdat", audio), moov);
  }

  private static byte[] box(String type, byte[]... parts) {
    byte[] body = cat(parts);
    return cat(i32(8 + body.length), text(type), body);
  }

  private static byte[] cat(byte[]... parts) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (byte[] part : parts) {
      out.writeBytes(part);
    }
    return out.toByteArray();
  }

  private static byte[] i32(int value) {
    return ByteBuffer.allocate(4).putInt(value).array();
  }

  private static byte[] i16(int value) {
    return ByteBuffer.allocate(2).putShort((short) value).array();
  }

  private static byte[] text(String ascii) {
    return ascii.getBytes(StandardCharsets.US_ASCII);
  }
}
