/*
 * Wraps a BluetoothConnection in one background worker so lock requests reach the device one at a
 * time. Replies are Message type 1 for success, a DataMessage type 4 carrying a raw reply, or a
 * StatusMessage with a negative code. connect() must follow construction, since run() takes no
 * request until it sets state 2 or 4. disconnect() leads to closing, which shuts the shared socket
 * and ends the thread.
 */
package se.dravavia.tesapp.managers.bluetooth;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * Worker that serialises lock commands. Callers post a request to outbox and block on inbox for
 * its single reply. States: 0 idle, 2 connected, 3 closing, 4 connect or data transfer failed.
 */
public final class GearLockThread extends Thread {
  public String info = null;
  private String response = null;

  /**
   * Written by connect() on the caller's thread and read by the worker loop; volatile makes that
   * write visible.
   */
  private volatile int state;

  BluetoothConnection connection = null;

  private MessageQueue outbox = new MessageQueue();
  private MessageQueue inbox = new MessageQueue();

  public GearLockThread(String address) {
    // Turns bare hex into colon form: A1B2C3D4E5F6 becomes A1:B2:C3:D4:E5:F6: after the regex, and
    // substring drops the trailing colon.
    address = address.replaceAll("(..)", "$1:");
    address = address.substring(0, address.length() - 1);
    this.connection = new BluetoothConnection(address);
    // The worker runs from here on, spinning in the default case until connect() sets a state.
    start();
  }

  public final boolean connect() {
    boolean ok = this.connection.connect();

    if (ok) {
      this.state = 2;
    } else {
      this.state = 4;
    }
    return ok;
  }

  @Override
  public final void run() {
    boolean running = true;
    byte[] buff = new byte[128];

    do {
      switch (this.state) {
        case 3:
          BluetoothConnection conn = this.connection;
          try {
            if (BluetoothConnection.sharedSocket != null) {
              BluetoothConnection.sharedSocket.close();
              BluetoothConnection.sharedSocket = null;
            }
            conn.inputStream = null;
            conn.outputStream = null;
          } catch (Exception e) {
          }
          this.connection = null;
          this.state = 0;
          running = false;
          this.inbox.enqueue(new Message(1));
          break;

        // Consumes requests, blocking until each arrives, and answers them with status -4. A
        // disconnect request moves on to closing instead.
        case 4:
          Message req = this.outbox.dequeue();
          if (req.type == 5) {
            this.state = 3;
            break;
          }
          this.inbox.enqueue(new StatusMessage(-4));
          break;

        case 2:
          Message m = this.outbox.dequeue();
          int nrx;
          DataMessage data;

          switch (m.type) {
            case 3:
              QueryMessage q = (QueryMessage) m;
              this.connection.writeCommand(q.value, null);
              nrx = this.connection.readResponse(buff, 128);
              // status is the reply's byte 4, and the payload is a copy of all 128 bytes,
              // including leftovers from earlier replies.
              data = new DataMessage(4, nrx, buff);
              this.inbox.enqueue(data);
              Log.e("GearLock", "rec MailCmd: " + String.valueOf(nrx));
              break;

            case 4:
              data = (DataMessage) m;

              // Here the DataMessage status field is the command code that is written.
              int stat = this.connection.writeCommand((short) data.status, data.payload);

              if (stat > 0) {
                stat = this.connection.readResponse(buff, 128);

                if (stat == 33) {
                  // break leaves only the inner switch, so the failure reply, log and state change
                  // below are skipped.
                  this.inbox.enqueue(new Message(1));
                  break;
                }
              }
              this.inbox.enqueue(new StatusMessage(-1));
              Log.e("GearLock", "rec MailData: " + String.valueOf(stat));
              // A failed data transfer leaves the worker answering -4 until disconnect() closes it
              this.state = 4;
              break;

            case 5:
              // No reply yet; the closing state sends it on the next pass.
              this.state = 3;
              break;

            case 6:

              // The status field is not used here; command 98 is always sent, and both replies are
              // read into at most 32 bytes of buff.
              DataMessage msg = (DataMessage) m;
              boolean acknowledged = false;

              // Success needs reply 33 followed by reply 35. Then buff[5] of the second reply
              // decides: 0 means success, anything else gives status -2. A missing acknowledgement
              // gives -1. The loop keeps running in both cases.
              int reply = this.connection.writeCommand((short) 98, msg.payload);

              if (reply > 0) {
                reply = this.connection.readResponse(buff, 32);
                if (reply == 33) {
                  reply = this.connection.readResponse(buff, 32);
                  if (reply == 35) {
                    acknowledged = true;
                  }
                }
              }
              if (!acknowledged) {
                this.inbox.enqueue(new StatusMessage(-1));
              } else if (buff[5] == 0) {
                this.inbox.enqueue(new Message(1));
              } else {
                this.inbox.enqueue(new StatusMessage(-2));
              }
              break;
          }

          break;

        default:
          // Waits until connect() has set a state
          break;
      }
    } while (running);
  }

  /**
   * States 2 and 4 both turn type 5 into closing; this blocks until the worker reports the socket
   * closed.
   */
  public final void disconnect() {
    this.outbox.enqueue(new Message(5));
    this.inbox.dequeue();
  }

  public final int readBatteryLevel() {
    return this.queryValue((short) 87, 39);
  }

  public final int queryValue(short cmd, int expect) {
    Message ret;
    DataMessage data;
    this.outbox.enqueue(new QueryMessage(cmd));
    ret = this.inbox.dequeue();

    if (ret.type == 4) {
      data = (DataMessage) ret;
      if (data.status == expect) {
        int value = 0;
        // Length byte 6 means a 16-bit big-endian value in bytes 5 and 6, e.g. 0x01 and 0x2C give
        // 256 + 44 = 300.
        if (data.payload[2] == 6) {
          value = (data.payload[5] & 0xFF) * 256 + (data.payload[6] & 0xFF);
          Log.d("GearLock", "data = " + String.valueOf(value));
          return value;
        } else {
          // Otherwise the text is split on spaces and its third word parsed, e.g. length byte 10
          // gives 6 chars such as "v 1 23" and the value 23.
          int textLength = data.payload[2] - 4;
          // payload[2] is read signed, so a length byte above 127 gives a negative textLength and
          // returns 0.
          if (textLength < 0 || 5 + textLength > data.payload.length) {
            Log.d("GearLock", "error parsing version");
            return value;
          }
          this.response = new String(data.payload, 5, textLength);

          String[] parts = this.response.split(" ");
          try {
            value = Integer.parseInt(parts[2]);
          } catch (Exception ex) {
            Log.d("GearLock", "error parsing version");
          }
        }
        return value;
      } else {
        return data.status;
      }
    } else if (ret.type == -1) {
      return ((StatusMessage) ret).code;
    }
    return -1;
  }

  /**
   * Returns 0 on a success reply, the code of a status reply and -5 otherwise.
   */
  public final int sendCommand(int cmd, short expect, byte[] data) {
    // cmd becomes the type the worker dispatches on (4 or 6), and expect travels as the status
    // field, which type 4 sends as the command byte and type 6 ignores.
    this.outbox.enqueue(new DataMessage(cmd, expect, data));
    Message ret = this.inbox.dequeue();

    if (ret.type == 1) {
      Log.i("GearLock", "OP stat: " + ret.type);
      return 0;
    } else if (ret.type == -1) {
      Log.i("GearLock", "OP stat: " + ((StatusMessage) ret).code);
      return ((StatusMessage) ret).code;
    } else {
      return -5;
    }
  }

  public static byte[] toPrefixedBytes(String s) {
    int len = s.length();
    // The prefix is the char count and that many UTF-8 bytes are copied, so the two match only
    // when each char is one byte, e.g. "abc" gives 3, a, b, c.
    byte[] buf = new byte[1 + len];

    buf[0] = (byte) len;
    try {
      System.arraycopy(s.getBytes("UTF-8"), 0, buf, 1, len);
    } catch (UnsupportedEncodingException uee) {
      // ok, do nothing
    }
    return buf;
  }
}
