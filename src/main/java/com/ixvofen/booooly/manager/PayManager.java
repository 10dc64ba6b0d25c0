/*
 * A singleton whose context is replaced on every getInstance call, so setPaid and sendPaid use
 * whichever context was passed in last. setPaid writes the same preferences file and key that
 * PreferenceManager reads. sendPaid fires a request whose outcome is ignored.
 */
package com.ixvofen.booooly.manager;

import android.content.Context;

import com.ixvofen.booooly.crypt.NABase64;
import com.ixvofen.network.NANetwork;
import com.ixvofen.nextrank.NextRank;

import java.net.URLEncoder;

/**
 * Records a purchase: the local flag that PreferenceManager.isPaidUser reads, and a report to the
 * maker's server.
 */
public class PayManager {
	private static PayManager _inst = null;

	private Context context;

	public static PayManager getInstance(Context context) {
		if (_inst == null) {
			_inst = new PayManager();
		}
		_inst.context = context;
		return _inst;
	}

	public void setPaid() {
		context.getSharedPreferences(PreferenceManager.PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(PreferenceManager.KEY_PAID, true).commit();
	}

	public void sendPaid(String deviceId) {
		// A null id is sent as the encoding of an empty string. The Base64 text is URL-encoded
		// too, because Base64 can contain '+', '/' and '='.
		String url = NextRank.SERVER_DOMAIN + "/Paid.asp?did="
				+ URLEncoder.encode(NABase64.encode(deviceId == null ? "" : deviceId))
				+ "&aid=" + URLEncoder.encode(context.getPackageName());
		new NANetwork().htmlFromURL(url, new NANetwork.OnNetworkListener() {
			public void OnSuccess(NANetwork network) {
			}

			public void OnError(NANetwork network) {
			}
		});
	}
}
