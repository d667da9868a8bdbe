/*
 * Creates TLS sockets whose TCP connection is bound to one Android Network, so the connection uses
 * that transport and resolves host names through it. Only the layered createSocket form is
 * supported: it opens its own bound socket, connects it, wraps it in TLS from a delegate factory,
 * and closes the socket it was handed. The delegate factory is built from a TLS SSLContext that
 * uses the platform default trust manager, which getTrustManager also supplies to
 * TesServiceHandler. Failure to build either ends the process.
 */
package se.dravavia.tesapp.tesrest.tes;

import android.annotation.TargetApi;
import android.net.Network;

import timber.log.Timber;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

@TargetApi(21)
public class TransportDependentSSLSocketFactory extends SSLSocketFactory {

    private final Network mNetwork;
    /**
     * Set only in the constructor; the cipher-suite methods and the layered createSocket all
     * forward to it.
     */
    private SSLSocketFactory mDelegateSSLSocketFactory;

    /**
     * Loads the default trust manager for the default algorithm, with a null KeyStore meaning the
     * system certificate store.
     */
    public static X509TrustManager getTrustManager() {

        X509TrustManager x509TrustManager = null;

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // Accepts exactly one trust manager of the X509 type; anything else counts as a
            // failure.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }

            x509TrustManager = (X509TrustManager) trustManagers[0];

        } catch (Exception e) {
            // On any failure the process is killed and exited, so this method does not return
            // normally after an error.
            Timber.e("Could not get create TrustManager!");
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }

        return x509TrustManager;
    }

    public TransportDependentSSLSocketFactory(Network network) {
        mNetwork = network;
        SSLContext sslContext = null;

        try {
            sslContext = SSLContext.getInstance("TLS");
            // Null key managers means no client certificate is offered; null SecureRandom selects
            // the default source.
            sslContext.init(null, new TrustManager[]{getTrustManager()}, null);
            mDelegateSSLSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            Timber.e("Could not create SSLSocketFactory!");
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return mDelegateSSLSocketFactory.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return mDelegateSSLSocketFactory.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Timber.d("Creating socket");
        // A fresh socket bound to the given network is used instead of the passed one.
        Socket newSocket = new Socket();
        bindSocket(newSocket);
        // The host is resolved through the bound network, and the handed socket's SO_TIMEOUT
        // becomes the connect timeout, where 0 means waiting with no limit.
        newSocket.connect(new InetSocketAddress(mNetwork.getByName(host), port), socket.getSoTimeout());
        // Layers TLS over the connected bound socket, passing host and port for the TLS session
        // and autoClose so closing the TLS socket can close the bound one.
        Socket sslSocket = mDelegateSSLSocketFactory.createSocket(newSocket, host, port, autoClose);
        socket.close();
        return sslSocket;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        // All non-layered forms throw, because they would create sockets not tied to mNetwork.
        throw new UnsupportedOperationException("This method is not implemented");
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        throw new UnsupportedOperationException("This method is not implemented");
    }

    private void bindSocket(Socket socket) throws IOException {
        Timber.d("Binding socket");
        try {
            // Must run before connect; binding an already connected socket is not possible.
            mNetwork.bindSocket(socket);
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after printing, so createSocket fails with the same IOException.
            throw e;
        }
        Timber.d("Bound socket = " + socket);
    }

}
