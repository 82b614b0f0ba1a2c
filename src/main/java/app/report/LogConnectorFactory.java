/*
 * Holds the settings for one log collector and hands out a single shared LogConnector. It builds a
 * new one when none exists or the last one reports it is disconnected. Both the getter and the
 * close method lock on the factory, so callers never race to replace the shared connector.
 */
package app.report;

import java.nio.charset.Charset;

public class LogConnectorFactory {
	public String host;
	public int port;
	public Charset charset;
	public long timeout;
	public String protocol;
    /**
     * Only getConnector replaces this; closeConnector disconnects it but keeps the reference, so
     * the next getConnector sees it disconnected and builds a fresh one.
     */
    public LogConnector connector = null;
    /**
     * Read only when a connector is built, so a connector that already exists keeps the flag it
     * was created with.
     */
    public boolean debug = false;
	
	public LogConnectorFactory(String host, int port, Charset charset, long timeout, String protocol) {
		this.host = host;
		this.port = port;
		this.charset = charset;
		this.timeout = timeout;
		this.protocol = protocol;
	}
	
    public synchronized void closeConnector() {
        if (this.connector != null && this.connector.isConnected()) {
            this.connector.disconnect();
        }
    }
	
	public synchronized LogConnector getConnector() throws Exception {
		// connection is already created and connection is not disconnected
		if (this.connector != null && this.connector.isConnected()) {
			return this.connector;
		}

		// make a new connnection.
		this.connector = new LogConnector(this.host,
				this.port, this.charset, this.timeout, this.protocol, this.debug);

		return this.connector;
	}

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
