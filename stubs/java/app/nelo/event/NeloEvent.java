/*
 * Stand-in for the crash-log SDK's NeloEvent: one log event, its fixed fields and a map of
 * named fields (UTF-8 text, except binary dumps).
 */
package app.nelo.event;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class NeloEvent {
	public String projectName;
	public String projectVersion;
	public String logType;
	public String logSource;
	public String host;
	public byte[] body;
	public long sendTime;
	public Map<String, ByteBuffer> fields = new LinkedHashMap<String, ByteBuffer>();

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setProjectVersion(String projectVersion) {
		this.projectVersion = projectVersion;
	}

	public void setLogType(String logType) {
		this.logType = logType;
	}

	public void setLogSource(String logSource) {
		this.logSource = logSource;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setBody(byte[] body) {
		this.body = body;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public void putToFields(String key, ByteBuffer value) {
		fields.put(key, value);
	}
}
