/*
 * Wraps HttpClient's default SSL socket factory as a LayeredSocketFactory, forwarding connection,
 * plain socket creation and the secure check to it unchanged. The only added step is in the
 * layered createSocket: before the delegate layers TLS over an existing socket, the requested host
 * name is written by reflection into the InetAddress that socket is connected to. getInstance
 * lazily fills the static instance field and returns it.
 */
package app.net;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;

/**
 * LayeredSocketFactory that delegates to the default {@link SSLSocketFactory}
 * and sets the requested host name on the address of layered sockets.
 */
public class CompatSslSocketFactory implements LayeredSocketFactory {
    
    public static volatile CompatSslSocketFactory instance;

    public final SSLSocketFactory sslFactory;
    
    /**
     * Reads the volatile field once into a local, so the null check and the return use the same
     * reference.
     */
    public static CompatSslSocketFactory getInstance() {
        CompatSslSocketFactory inst = instance;
        if (inst == null) {
            instance = inst = new CompatSslSocketFactory();
        }
        return inst;
    }
    
    public CompatSslSocketFactory() {
        this.sslFactory = SSLSocketFactory.getSocketFactory();
    }
    
    /**
     * Writes the given host name into the socket's {@link InetAddress} via reflection.
     */
    public void setHostName(Socket currentInst, String hostName) {
        try {
            // Any failure here is caught and dropped, such as a missing field, refused access, or
            // a null address from an unconnected socket. The socket is then layered with its
            // address unchanged.
            Field f = InetAddress.class.getDeclaredField("hostName");
            f.setAccessible(true);
            InetAddress hostInet = currentInst.getInetAddress();
            f.set(hostInet, hostName);
        } catch (Exception ex) {
            // ignore
        }
    }
    
    @Override
    public Socket connectSocket(final Socket socket, final String host,
            final int port, final InetAddress localAddress,
            final int localPort, final HttpParams params)
    throws IOException {        
        return sslFactory.connectSocket(socket, host, port, localAddress, localPort, params);
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslFactory.createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        return sslFactory.isSecure(socket);
    }

    /* (non-Javadoc)
     * @see org.apache.http.conn.scheme.LayeredSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean)
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException {
            // Runs before the delegate call, so the address already carries the requested host
            // name when the TLS socket is built over it.
            setHostName(socket, host);
        return sslFactory.createSocket(socket, host, port, autoClose);
    }
    
}
