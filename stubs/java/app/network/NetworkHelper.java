/*
 * Stand-in for the crash-log SDK's network helper: the device's address and connection type
 * for a log event.
 */
package app.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkHelper {
	/**
	 * The first IPv4 address that is not a loopback one, or null.
	 */
	public static String getLocalIpAddress(ConnectivityManager connectivityManager) {
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * "WIFI", "MOBILE" ... for the active network, or null without one.
	 */
	public static String getConnectionType(ConnectivityManager connectivityManager) {
		NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
		return info == null ? null : info.getTypeName();
	}
}
