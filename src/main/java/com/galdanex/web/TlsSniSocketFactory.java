/*
 * Wraps the platform's default TLS socket factory for one HttpsURLConnection. When TLS is layered
 * over an already open socket, the name sent for SNI is taken from that connection's "Host"
 * request property, falling back to the host the call was given. Every other factory call is
 * passed straight to the default factory.
 */
package com.galdanex.web;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS sockets for a connection made to an IP address: the handshake names the host from the
 * connection's "Host" header (SNI), so the server presents that host's certificate.
 */
public class TlsSniSocketFactory extends SSLSocketFactory {

    private final HttpsURLConnection conn;
    /**
     * Read once, when the instance is created; a later change of the default factory does not
     * reach this instance.
     */
    private final SSLSocketFactory base = HttpsURLConnection.getDefaultSSLSocketFactory();

    public TlsSniSocketFactory(HttpsURLConnection conn) {
        this.conn = conn;
    }

    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
        // Null when no Host header was set, and then the given host is used. With a Host of
        // "api.x" on an IP connection, the handshake names "api.x".
        String peerHost = conn.getRequestProperty("Host");
        return base.createSocket(plain, peerHost != null ? peerHost : host, port, autoClose);
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return base.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return base.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // The plain overloads connect directly to the address given and apply no Host
        // substitution.
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return base.createSocket(address, port, localAddress, localPort);
    }
}
