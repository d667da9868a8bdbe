/*
 * Holds the fixed settings a TES connection is built from: a base URL formed by putting the https
 * scheme in front of a checked address, the user agent, the transport choice and a flag that
 * forces DM80-only use. The connection states read these values to request a TesService.
 */
package se.dravavia.tesapp.tesrest.tes.connection.connectionstate;

import se.dravavia.tesapp.tesrest.Preconditions;
import se.dravavia.tesapp.tesrest.tes.UrlUtil;
import se.dravavia.tesapp.tesrest.tes.connection.Connection;

/**
 * Configuration needed by the TES Service to connect to TES server
 */
public class ConnectionConfiguration {

    private final String url;
    private final String userAgent;
    private final Connection.Transport transport;
    private final boolean forceDm80Only;

    public ConnectionConfiguration(String address, String userAgent, Connection.Transport transport, boolean forceDm80Only) throws Connection.BaseUrlInvalidException {
        // The URL check runs before the emptiness checks, so an address that UrlUtil rejects
        // raises BaseUrlInvalidException rather than a precondition failure.
        if (!UrlUtil.isUrl(address)) throw new Connection.BaseUrlInvalidException();
        Preconditions.notEmpty(address, "address");
        Preconditions.notEmpty(userAgent, "userAgent");
        url = String.format("%s://%s", getProtocol(), address);
        this.userAgent = userAgent;
        this.transport = transport;
        this.forceDm80Only = forceDm80Only;
    }

    public Connection.Transport getTransport() {
        return transport;
    }

    public String getUrl() {
        return url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public boolean isForceDm80Only() {
        return forceDm80Only;
    }

    /**
     * Getter for https protocol.
     *
     * @return the string URL for the https protocol
     */
    private static String getProtocol() {
        return "https";
    }
}
