/*
 * Opens an RFCOMM link to one Bluetooth device by address and exchanges framed commands and
 * replies over it. connect() must succeed first, since it sets the streams that writeCommand and
 * readResponse use. The socket lives in a static field, so a new instance reuses one that is still
 * connected. Each write sends one frame, and each read collects one reply frame sized by its
 * length byte.
 */
package se.dravavia.tesapp.managers.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.UUID;

public final class BluetoothConnection {
  /**
   * Used only when the reflective channel-1 call returns null.
   */
  private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
  InputStream inputStream;
  OutputStream outputStream;
  /**
   * Static and shared by all instances; GearLockThread closes it and sets it back to null.
   */
  static BluetoothSocket sharedSocket = null;
  private BluetoothAdapter adapter;
  private BluetoothDevice device;
  private String address = null;
  private String deviceName = "";
  private volatile boolean connected;

  public BluetoothConnection(String addr) {
    this.address = addr;
    this.adapter = BluetoothAdapter.getDefaultAdapter();
  }

  public final boolean connect() {
    // A shared socket that still reports connected is reused: creation is skipped and only the
    // streams and name are refreshed.
    if (BluetoothConnection.sharedSocket != null) {
      this.connected = BluetoothConnection.sharedSocket.isConnected();
    } else {
      this.connected = false;
    }

    try {
      this.device = this.adapter.getRemoteDevice(this.address);
      if (!this.connected) {
        // Opens an insecure RFCOMM socket on channel 1 by reflection, without a service lookup; if
        // this call throws, the generic catch logs it and false is returned with no fallback.
        Method m = this.device.getClass().getMethod("createInsecureRfcommSocket", int.class);
        BluetoothConnection.sharedSocket = (BluetoothSocket) m.invoke(this.device, Integer.valueOf(1));

        if (BluetoothConnection.sharedSocket == null) {
          BluetoothConnection.sharedSocket = this.device.createInsecureRfcommSocketToServiceRecord(sppUuid);
        }
        BluetoothConnection.sharedSocket.connect();
        this.connected = true;
      }

      this.inputStream = BluetoothConnection.sharedSocket.getInputStream();
      this.outputStream = BluetoothConnection.sharedSocket.getOutputStream();
      deviceName = this.device.getName();
    } catch (IOException e) {
      Log.e("BTConnect", "BT Connection failed", e);

      try {
        if (BluetoothConnection.sharedSocket != null) {
          BluetoothConnection.sharedSocket.close();
        }
      } catch (IOException e2) {
        Log.e("BTConnect", "BT Close failed", e2);
      }
    } catch (Exception e) {
      Log.e("BTConnect", "BT Connect error", e);
    }

    return this.connected;
  }

  public final int writeCommand(short command, byte[]
      data) {
    // length counts the four bytes after the start byte plus the payload, so a 3-byte payload
    // gives length 7 and an 8-byte frame.
    int length = 4;

    if (data != null) {
      length += data.length;
    }

    // Frame: start byte 0xAA, 0, length, 0, command, payload
    byte[] frame = new byte[length + 1];
    frame[0] = (byte) 170;
    frame[1] = (byte) 0;
    frame[2] = (byte) length;
    frame[3] = (byte) 0;
    frame[4] = (byte) command;

    if (length > 4) {
      System.arraycopy(data, 0, frame, 5, data.length);
    }
    try {
      // Every write waits half a second first, so each command costs at least 500 ms.
      Thread.sleep(500L);
      this.outputStream.write(frame);
      return 1;
    } catch (IOException e) {
      Log.e("BTConnect", "write failed: " + e.toString());
      return 0;
    } catch (Exception e) {
      return 0;
    }

  }

  /**
   * Reads a header of five bytes, then reads on to the length byte plus one. That total is
   * capped by size and buff.length. Returns byte 4 of the reply, or 0 on failure.
   */
  public final int readResponse(byte[] buff, int size) {
    try {
      int bytesToRead = 5;
      int bytesRead = this.inputStream.read(buff, 0, bytesToRead);
      // A read may return fewer bytes than asked, so this keeps reading until all five header
      // bytes are in or the stream ends.
      while (bytesRead > 0 && bytesRead < bytesToRead) {
        int n = this.inputStream.read(buff, bytesRead, bytesToRead - bytesRead);
        if (n < 0) {
          break;
        }
        bytesRead += n;
      }

      if (bytesRead >= bytesToRead) {
        // The length byte is unsigned. For example, a value of 6 means 7 bytes in total.
        bytesToRead = Math.min((buff[2] & 0xFF) + 1, Math.min(size, buff.length));

        while (bytesRead < bytesToRead) {
          int n = this.inputStream.read(buff, bytesRead, bytesToRead - bytesRead);
          if (n < 0) {
            break;
          }
          bytesRead += n;
        }
        // buff[4] is a signed byte, so reply codes above 127 come back negative.
        return buff[4];
      }
    } catch (IOException e) {
      Log.e("BTConnect", "read failed: " + e.toString());
    } catch (Exception e) {
      return 0;
    }
    return 0;
  }
}
