/*
 * Holds process-wide settings for the notice feature in static fields: a request timeout, the
 * class used as the service, a version that starts at -1, and a host list seeded with two entries.
 * Getters and setters read and write the fields directly, without validation.
 */
package app.notice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NoticeConfig {
    public static volatile long timeout = 60;
    public static Class<?> serviceClass = NoticeWebActivity.class;
    public static volatile int version = -1;
    /**
     * addHost appends to this same ArrayList, so duplicates are kept, and getHosts returns the
     * live list, not a copy.
     */
    public static volatile List<String> hosts = new ArrayList<>(
            Arrays.asList("board-host.example", "board-host-beta.example"));
    public static void addHost(String host) {
		getHosts().add(host);
	}
    public static Class<?> getServiceClass() {
		return serviceClass;
	}
    public static long getTimeout() {
		return timeout;
	}
    public static int getVersion() {
		return version;
	}
    public static List<String> getHosts() {
		return hosts;
	}
    public static void setServiceClass(Class<?> clazz) {
		serviceClass = clazz;
	}
    public static void setTimeout(long sec) {
		timeout = sec;
	}
    public static void setVersion(int ver) {
		version = ver;
	}
}
