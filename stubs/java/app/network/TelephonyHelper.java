/*
 * Stand-in for the crash-log SDK's telephony helper: the network's country for a log event.
 */
package app.network;

import android.telephony.TelephonyManager;

public class TelephonyHelper {
	public static String getNetworkCountry(TelephonyManager telephonyManager) {
		return telephonyManager == null ? null : telephonyManager.getNetworkCountryIso();
	}
}
