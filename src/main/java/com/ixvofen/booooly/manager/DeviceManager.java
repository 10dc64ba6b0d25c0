/*
 * Gives other classes one static lookup of a device identifier. It reads the system services
 * afresh on every call and caches nothing.
 */
package com.ixvofen.booooly.manager;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class DeviceManager {
	/**
	 * The phone's device id, else the Wi-Fi MAC address, else null.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = telephonyManager.getDeviceId();
		if (deviceId == null) {
			// The Wi-Fi service is taken from the application context, so the manager is not tied
			// to the possibly short-lived context that was passed in.
			WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				// Missing connection info leaves the result null instead of throwing.
				deviceId = (wifiInfo == null) ? null : wifiInfo.getMacAddress();
			}
		}
		return deviceId;
	}
}
