/*
 * Reports the current connection class as a small integer. It can also send a blocking request to
 * the API base address and log only the response code, printing any failure.
 */
package app.dictionary2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.naver.android.globaldict.GlobalDictApplication;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class NetworkUtils {

	/**
	 * Returns 2 when the active connected network's type name contains "WIFI" or the WiMAX network
	 * is connected, and 1 when the active network is mobile. It returns 0 when nothing is
	 * connected or the type is anything else, such as Ethernet.
	 */
	public static int getNetworkType() {
		// 0: 未连接/其他, 1: 移动数据, 2: WIFI
		int netCode = 0;
		ConnectivityManager conMan = (ConnectivityManager) GlobalDictApplication.getAppContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mobileNetwork = conMan.getActiveNetworkInfo();
		NetworkInfo wifiNetwork = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);

		if (mobileNetwork != null && mobileNetwork.getState() == NetworkInfo.State.CONNECTED) {
			String mobileNetworkName = mobileNetwork.getTypeName();

			if (mobileNetworkName.contains("WIFI") || (wifiNetwork != null && wifiNetwork.isConnected())) {
				netCode = 2;
			} else if (mobileNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				netCode = 1;
			}
		}
		return netCode;
	}

	public static void pingServer() {
		InputStream in = null;
		try {
			// Lowers the priority of the calling thread itself, and the priority stays lowered
			// after this method returns, so this belongs on a worker thread.
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
			HttpURLConnection cn = ApiClientHolder.getInstance().getClient()
					.openConnection(ApiClientHolder.getInstance().getBaseUrl());

			in = cn.getInputStream();

			Logger.debug("ping status is " + cn.getResponseCode());

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
}
