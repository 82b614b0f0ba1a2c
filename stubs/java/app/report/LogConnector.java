/*
 * Stand-in for the crash-log SDK's LogConnector (its wire format is the SDK's own): sends
 * each event as one line of JSON over TCP to the collector, then closes the connection.
 * The line: {"projectName","projectVersion","logType","logSource","host","sendTime","body",
 * "fields":{name: text}}, in the given charset, ending in '\n'.
 */
package app.report;

import app.nelo.event.NeloEvent;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Map;

public class LogConnector {
	public final Charset charset;
	public Socket socket;

	/**
	 * Connects at once; only "tcp" is known.
	 */
	public LogConnector(String host, int port, Charset charset, long timeout, String protocol, boolean debug) throws IOException {
		if (!"tcp".equalsIgnoreCase(protocol)) {
			throw new IOException("Unsupported protocol " + protocol);
		}
		this.charset = charset;
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), (int) timeout);
		socket.setSoTimeout((int) timeout);
		if (debug) {
			System.out.println("[crash log] connected to " + host + ":" + port);
		}
	}

	public boolean isConnected() {
		return socket != null && socket.isConnected() && !socket.isClosed();
	}

	public void send(NeloEvent event) throws Exception {
		JSONObject fields = new JSONObject();
		for (Map.Entry<String, ByteBuffer> field : event.fields.entrySet()) {
			if (field.getValue() != null) {
				fields.put(field.getKey(), charset.decode(field.getValue().duplicate()).toString());
			}
		}
		JSONObject line = new JSONObject();
		line.put("projectName", event.projectName);
		line.put("projectVersion", event.projectVersion);
		line.put("logType", event.logType);
		line.put("logSource", event.logSource);
		line.put("host", event.host);
		line.put("sendTime", event.sendTime);
		line.put("body", event.body == null ? null : new String(event.body, charset));
		line.put("fields", fields);
		OutputStream out = socket.getOutputStream();
		out.write((line.toString() + "\n").getBytes(charset));
		out.flush();
	}

	public void disconnect() {
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * One event a connection: the next send connects again.
	 */
	public void release() {
		disconnect();
	}
}
