/*
 * Reports engagement actions for this app to a remote redeem endpoint over HTTP. initialize must
 * run before registerEngagement, because registerEngagement builds its query from the static
 * fields that initialize fills. initialize stores the context, reads the device id from the
 * telephony service, hashes the package name into the app id and precomputes the hash of the
 * device id and secret. registerEngagement then sends a GET request on a new background thread for
 * each call.
 */
package com.ixvofen.booooly.app_redeem;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppRedeemSDK {
	private static Context context;
	
	private static String UUID;
	private static String APP_ID;
	private static String HASHED_ID_SECRET;
	private static String SDK_VERSION = "2";
	
	public static void initialize(Context ctx)
	{
		context = ctx;
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm != null)
		UUID = tm.getDeviceId();
		
		// A missing or empty device id becomes "na", so the query and both hashes always have a
		// non-empty id to work with.
		if(UUID == null || UUID.equals(""))
		{
			UUID = "na";
		}
		
		ApplicationInfo ai = null;
		try {
			ai = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		APP_ID = md5(ai.packageName);
		
		// This must come after UUID is set, because the hash is computed from the current UUID.
		HASHED_ID_SECRET = hashedUUIDandAppSecret();
	}
	
	public static void registerEngagement(final int actionId)
	{
		Thread t = new Thread(new Runnable() {
			public void run()
			{
				// The base URL can be replaced through the "appredeem.url" system property. Both
				// hashes are sent in upper case.
				String request = System.getProperty("appredeem.url", "http://d1.appredeem.com/redeem_android.php")+"?uuid="+UUID+"&v="+SDK_VERSION+"&appid="+APP_ID+"&k="+HASHED_ID_SECRET.toUpperCase()+"&actionid="+actionId+"&actionidk="+hashedActionIdAndSecret(actionId).toUpperCase();

				HttpResponse rp = null;
				DefaultHttpClient client = new DefaultHttpClient();
				try {
					rp = client.execute(new HttpGet(request));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// The status line has been read; the connection is let go.
					client.getConnectionManager().shutdown();
				}
				
				// Only a 200 status is logged. Any other status, and any failed request, ends the
				// thread without a message.
				if(rp != null){
					if (rp.getStatusLine().getStatusCode() == 200)
					{
		            	Log.i("AppRedeem", "Engagement Registered");
		            	return;
		            };
				}
			}
		});
		t.start();
	}
	
	private static String hashedUUIDandAppSecret(){
		// app secret issued by AppRedeem
		int appSecret = 0;
		String UUIDandAppSecret = new StringBuilder(UUID).append(appSecret).toString();

		return md5(UUIDandAppSecret);
	}
	private static String hashedActionIdAndSecret(int actionId){
		// app secret issued by AppRedeem
		int appSecret = 0;
		// The action id is appended as decimal text between the device id and the secret, so
		// action 7 on id "na" hashes "na7" followed by the secret.
		String UUIDandActionIdandAppSecret = new StringBuilder(String.valueOf(UUID)).append(actionId).append(appSecret).toString();
		
		return md5(UUIDandActionIdandAppSecret);
	}
	
	
    /**
     * BigInteger.toString(16) drops leading zero digits, so a digest whose first byte is 0x0a
     * yields 31 characters, and the loop pads it back to 32 lowercase hex characters. If MD5 is
     * unavailable, the result is an empty string.
     */
    public static String md5(String str) {
      String md5 = "";
      try {
       MessageDigest m = MessageDigest.getInstance("MD5");
         m.update(str.getBytes(),0,str.length());
         md5 = new BigInteger(1,m.digest()).toString(16); 
	  	 while(md5.length() < 32){
	   	    md5 = "0" + md5;	
		 }
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } 
       return md5;
    }
}
