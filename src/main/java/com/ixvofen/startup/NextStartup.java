/*
 * Builds a device identifier and sends it, with device and app details, to a startup URL when the
 * object is constructed. The identifier is the telephony device ID if there is one, otherwise the
 * Wi-Fi MAC address, otherwise the Android ID. If all three are null, nothing is sent. The
 * identifier is Base64-encoded by NABase64, and each query value is URL-encoded before NANetwork
 * fetches the URL. Both success and error callbacks are empty, so the response is ignored.
 */
package com.ixvofen.startup;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixvofen.booooly.crypt.NABase64;
import com.ixvofen.network.NANetwork;

import java.net.URLEncoder;
import java.util.Locale;

public class NextStartup {

	public NextStartup(Activity activity) {
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = null;
		deviceId = telephonyManager.getDeviceId();

		if (deviceId == null) {
			// Wi-FiのMACアドレス
			String searchedMac = null;
			WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			if (wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				searchedMac = (wifiInfo == null) ? null : wifiInfo.getMacAddress();
			}
			deviceId = searchedMac;
		}
		
		// Android ID
		if (deviceId == null) {
			deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		if(deviceId != null){
			deviceId = NABase64.encode(deviceId);

			// SIM country code
			String countryIso = telephonyManager.getSimCountryIso();
			countryIso = (countryIso == null) ? "" : countryIso;

			// app version
			String application_version = "";
			// If the package lookup throws NameNotFoundException, the version stays an empty
			// string.
			try {
				PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				application_version = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e1) {
			}
			
			// OS version
			String os_version = Build.VERSION.SDK;
			
			// model
			String model = Build.MODEL;
			
			// language
			String lang = Locale.getDefault().toString();
			// Keeps the first two characters of the locale string, so en_US becomes en; a shorter
			// string would throw StringIndexOutOfBoundsException.
			lang = lang.substring(0,2);

			// exe hash.
			String exehash = "android_default_hash";

			// The nextstartup.url system property, when set, replaces the default base URL;
			// didenc=1 is sent alongside the Base64 did value.
			String url = System.getProperty("nextstartup.url", "https://www.startup-service.example/NextStartup/Startup.asp") + "?"
							+ "did=" + URLEncoder.encode(deviceId)
							+ "&didenc=1"
							+ "&model=" + URLEncoder.encode(model)
							+ "&osver=" + URLEncoder.encode(os_version)
							+ "&country=" + URLEncoder.encode(countryIso)
							+ "&aid=" + URLEncoder.encode(activity.getPackageName())
							+ "&appver=" + URLEncoder.encode(application_version)
							+ "&lang=" + URLEncoder.encode(lang)
							+ "&exehash=" + URLEncoder.encode(exehash);

			NANetwork net = new NANetwork();
			net.htmlFromURL(url, new NANetwork.OnNetworkListener() {
				public void OnSuccess(NANetwork net) {
				}

				public void OnError(NANetwork net) {
				}
			});

		}
	}

}
