/*
 * Stand-in for the crash-log SDK's ReportConfig: the settings NeloLogger keeps.
 */
package app.report;

import android.app.ActivityManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;

public class ReportConfig {
	public String projectName;
	public String projectVersion;
	public String appKey;
	public String serverAddress;
	public int serverPort;
	public String userId;
	public String logSource;
	public String logType;
	public int timeout;
	public HashMap<String, String> customMessages;
	public ActivityManager activityManager;
	public TelephonyManager telephonyManager;
	public ConnectivityManager connectivityManager;
}
