/*
 * Opens one RFCOMM connection to a Bluetooth address and exposes it as a CommandChannel: commands
 * go out through a MessageWriter and replies come in through a MessageReader with a read timeout.
 * Each connect path (the constructor, connectWithRetry and resetAdapterAndConnect) closes any
 * existing socket, runs its attempts on a worker thread bounded by half of connectTimeout, and
 * blocks the caller with wait/notify for up to the full connectTimeout. The socket field is
 * static, so every instance shares it and closing any instance drops it for all. Afterwards the
 * caller gets the recorded IOException, a TimedOutException, or ready streams.
 */
package se.dravavia.tesapp.managers.bt.rfcomm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

import timber.log.Timber;
import se.dravavia.tesapp.managers.bt.commonlock.CommandChannel;
import se.dravavia.tesapp.managers.bt.commonlock.MessageReader;
import se.dravavia.tesapp.managers.bt.commonlock.MessageWriter;
import se.dravavia.tesapp.managers.bt.commonlock.TimedOutException;
import se.dravavia.tesapp.managers.bt.command.Command;

@SuppressLint("NewApi")
public final class RfcommConnection extends CommandChannel {

    /**
     * The Bluetooth socket.
     */
    static BluetoothSocket socket;
    /**
     * The read timeout.
     */
    private int readTimeout;
    /**
     * The connect timeout.
     */
    int connectTimeout;
    /**
     * The input stream.
     */
    private DataInputStream inputStream;
    /**
     * The output stream.
     */
    private DataOutputStream outputStream;
    /**
     * Written by the worker thread and read by the caller after wait returns; null after the loop
     * means the last attempt succeeded or none failed.
     */
    public IOException connectionError;
    /**
     * The bluetooth address.
     */
    String address;
    /**
     * The connection thread.
     */
    private Thread connectThread;

    /**
     * Create a connection to the specified bluetooth address.
     *
     * @param address The bluetooth address.
     */
    public RfcommConnection(final String address) throws IOException {
        // Default connect timeout of 60000 ms: the worker stops starting attempts after 30000 ms,
        // and the caller waits up to 60000 ms.
        this(address, 60000);
    }

    /**
     * Create a connection to the specified bluetooth address.
     *
     * @param address  The bluetooth address.
     * @param timeout  the timeout
     */
    private RfcommConnection(
            final String address, final int timeout)
            throws IOException
    {
        this.address = address;
        // 45000 ms is handed to MessageReader as its read timeout when the streams are built.
        readTimeout = 45000;
        this.connectTimeout = timeout;

        // Because socket is static, this also closes a connection opened by any earlier instance.
        if (socket != null) {
            Timber.i("Connection already exists, closing this first.");
            close();
        }

        connectThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // Gives the worker thread its own Looper; prepare may run only once per thread,
                // which holds for a freshly created thread.
                Looper.prepare();
                // Integer division sets the loop deadline: with 60000 ms the loop starts no new
                // attempt after 30000 ms, while the caller's wait covers the full 60000 ms.
                long maxTimeout = System.currentTimeMillis() + connectTimeout / 2;
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();


                while(maxTimeout > System.currentTimeMillis()) {
                    try {
                        Timber.i("Opening BT connection... %s", address);

                        BluetoothDevice device = adapter.getRemoteDevice(address);
                        // Unlike the other two paths, this one reuses a socket that is still set;
                        // close() in the failure handlers nulls it, so a failed attempt leads to a
                        // fresh socket.
                        if(socket==null) {
                            Timber.i("enter here open conncetion");
                            // Below API level 10 the socket comes from ReflectiveSocketFactory;
                            // otherwise from the public insecure factory with the standard Serial
                            // Port Profile UUID.
                            if (Build.VERSION.SDK_INT < 10)
                                socket= ReflectiveSocketFactory.createSocket(device);
                            else
                                socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        }
                        if (socket == null) {
                            throw new IOException("Socket is null!");
                        }
                        Timber.i("try to Opened BT-connection.");
                        // Discovery is cancelled before connect because a running discovery slows
                        // connection attempts.
                        adapter.cancelDiscovery();
                        socket.connect();
                        Timber.i("Opened BT-connection.");
                        connectionError = null;
                        break;
                    } catch (IOException e) {
                        connectionError = e;
                        Timber.d(e, "enter here this is a test");
                        try {
                            // close() interrupts connectThread, which is this worker itself, and
                            // then clears that field. After the first failure the sleep throws at
                            // once, the break is skipped and the loop tries again; a later failure
                            // sleeps the full second and ends the loop.
                            close();
                            Thread.sleep(1000);
                            break;
                        } catch (InterruptedException e1) {
                        }
                    } catch (NullPointerException e) {
                        // A NullPointerException, for example from a null default adapter, gets
                        // the same close and pause but never ends the loop, so it retries until
                        // the deadline.
                        Timber.i("nullpointer exception");
                        try {
                            close();
                            Thread.sleep(1000);
                        } catch (Exception ex) {
                        }

                    }
                }
                // Reached whether the loop ended by success, failure or deadline, so the caller
                // usually wakes before its full timeout.
                synchronized (RfcommConnection.this) {
                    RfcommConnection.this.notify();
                }
            }
        });

        //Fire up connection thread and wait for it to finish.
        synchronized (this) {
            // The thread starts while this thread holds the monitor, and the worker's notify needs
            // that monitor, so the notify cannot arrive before wait() has begun.
            connectThread.start();
            try {
                // Returns on notify or after connectTimeout ms; an interrupt of the caller is
                // ignored and control falls through to the checks below.
                wait(connectTimeout);
            } catch (InterruptedException e) {
            }
        }

        //Check results, we either got a result or threw exception.
        if (connectionError != null) {
            Timber.i("connectionEx... %s", connectionError.getMessage());
            // A recorded failure is rethrown as it is and takes precedence over the timeout check
            // below.
            throw connectionError;
        }

        // Reached when the worker neither connected nor recorded an IOException before the wait
        // ended; close() also interrupts a worker that is still running.
        if (socket == null || !socket.isConnected()) {
            Timber.i("connection...null");
            close();
            throw new TimedOutException();
        }

        //Connection successful, create In and OutStreams
        inputStream = new DataInputStream(
                new MessageReader(socket.getInputStream(), readTimeout));

        // Both streams wrap the connected socket's streams; write() and getInputStream() depend on
        // them, so they work only after a connect path has reached this point.
        outputStream = new DataOutputStream(
                new MessageWriter(socket.getOutputStream()));

        Timber.i("Finished opening lock connection.");
    }

    @Override
    public final void write(Command command) throws IOException {
        // Precondition: a connect path has completed and close() has not run since; otherwise
        // outputStream is null.
        command.write(outputStream);
        // The flush pushes any bytes still held by the wrapping writers through to the socket now.
        outputStream.flush();
    }

    @Override
    public final DataInputStream getInputStream() {
        return inputStream;
    }

    @Override
    public final void close() {
        // Each resource is closed in its own try so that one failure does not stop the others; the
        // streams go first, then the socket under them.
        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stops a worker that is still in its loop; when close() runs on the worker itself, this
        // sets that thread's own interrupt flag.
        if (connectThread != null) {
            try {
                connectThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing the static field affects every instance, so the next connect path on any
        // instance builds a new socket.
        socket = null;
        outputStream = null;
        inputStream = null;
        connectThread = null;
        Timber.i("Closed Bluetooth connection.");
    }

    @Override
    public final void connectWithRetry() throws IOException {
        // Unlike the constructor, this path builds a new socket on every attempt and retries each
        // IOException one second apart until half of connectTimeout has passed.
        if (socket != null) {
            Timber.i("Connection already exists, closing this first.");
            close();
        }

        connectThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                Looper.prepare();
                long maxTimeout = System.currentTimeMillis() + connectTimeout / 2;
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                while(maxTimeout > System.currentTimeMillis()) {
                    try {
                        Timber.i("Opening BT connection... %s", address);
                        BluetoothDevice device = adapter.getRemoteDevice(address);
                        if (Build.VERSION.SDK_INT < 10)
                            socket= ReflectiveSocketFactory.createSocket(device);
                        else
                            socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                        if (socket == null) {
                            throw new IOException("Socket is null!");
                        }
                        try {
                            Timber.i("connection.connect().");
                            adapter.cancelDiscovery();
                            socket.connect();
                            Timber.i("Opened BT-connection.");
                            connectionError = null;
                        } catch (Exception e) {
                            // Other exceptions from connect are wrapped, so the single IOException
                            // handler below covers every connect failure; an IOException passes
                            // through unchanged.
                            throw e instanceof IOException ? (IOException) e : new IOException(e);
                        }
                        break;
                    } catch (IOException e) {
                        // Only the latest failure is kept; a later successful attempt clears it,
                        // so the caller sees an error only when the last attempt failed.
                        connectionError = e;
                        Timber.i(e.getMessage());
                        try {
                            // Only the socket is closed here, not the whole connection, so
                            // connectThread keeps its value and the one-second pause below is not
                            // cut short.
                            if (socket != null) {
                                socket.close();
                            }
                        } catch (IOException e2) {
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                        }
                    }
                }
                synchronized (RfcommConnection.this) {
                    RfcommConnection.this.notify();
                }

            }
        });

        synchronized (this) {
            connectThread.start();
            try {
                wait(connectTimeout);
            } catch (InterruptedException e) {
            }
        }

        if (connectionError != null) {
            throw connectionError;
        }

        if (socket == null || !socket.isConnected()) {
            // The worker may still be looping after the wait ends; the interrupt only cuts short a
            // pending pause, and the loop keeps running until its own deadline.
            connectThread.interrupt();
            throw new TimedOutException();
        }

        inputStream = new DataInputStream(
                new MessageReader(socket.getInputStream(), readTimeout));
        outputStream = new DataOutputStream(
                new MessageWriter(socket.getOutputStream()));

        Timber.i("Finished opening lock connection.");
    }

    @Override
    public final void resetAdapterAndConnect() throws IOException {

        if (socket != null) {
            Timber.i("Connection already exists, closing this first.");
            close();
        }

        connectThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                Looper.prepare();
                // The deadline is set before the adapter restart, so the two five-second pauses
                // use part of it: with 60000 ms, about 20000 ms remain for connect attempts.
                long maxTimeout = System.currentTimeMillis() + connectTimeout / 2;

                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // Restart the adapter before connecting
                try {
                    // disable() and enable() return before the adapter has changed state, so a
                    // fixed five-second pause follows each call.
                    adapter.disable();
                    Thread.sleep(5000);
                    adapter.enable();
                    Thread.sleep(5000);
                } catch (InterruptedException e) {

                }

                while(maxTimeout > System.currentTimeMillis()) {
                    try {
                        Timber.i("Opening BT connection... %s", address);
                        BluetoothDevice device = adapter.getRemoteDevice(address);
                        // From here the loop matches connectWithRetry: a new socket for each
                        // attempt and retries one second apart.
                        if (Build.VERSION.SDK_INT < 10)
                            socket= ReflectiveSocketFactory.createSocket(device);
                        else
                            socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));

                        if (socket == null) {
                            throw new IOException("Socket is null!");
                        }
                        Timber.i("set up connection.");
                        adapter.cancelDiscovery();
                        socket.connect();
                        Timber.i("Opened BT-connection.");
                        connectionError = null;
                        break;
                    } catch (IOException e) {
                        connectionError = e;
                        Timber.i(e.getMessage());
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                        } catch (IOException e2) {
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                        }
                    }
                }
                synchronized (RfcommConnection.this) {
                    RfcommConnection.this.notify();
                }

            }
        });

        synchronized (this) {
            connectThread.start();
            try {
                wait(connectTimeout);
            } catch (InterruptedException e) {
            }
        }

        if (connectionError != null) {
            throw connectionError;
        }

        if (socket == null || !socket.isConnected()) {
            // As in connectWithRetry, a wait that ends without a connected socket interrupts the
            // worker and reports a timeout.
            connectThread.interrupt();
            throw new TimedOutException();
        }

        // Streams are built only after a confirmed connection, so a failed reset leaves the
        // previous null streams in place.
        inputStream = new DataInputStream(
                new MessageReader(socket.getInputStream(), readTimeout));
        outputStream = new DataOutputStream(
                new MessageWriter(socket.getOutputStream()));

        Timber.i("Finished opening lock connection.");
    }
}
