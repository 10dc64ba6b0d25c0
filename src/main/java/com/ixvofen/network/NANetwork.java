/*
 * Fetches a URL's body as text on a worker thread and hands it back through a Handler on the
 * thread that created the NANetwork object. htmlFromURL stores the listener, clears _html and
 * starts a NetworkThread. The thread downloads and decodes the body, then posts itself in a
 * Message whose arg1 is a result code. The handler copies the thread's text into _html before
 * calling OnSuccess, so getHtml is valid inside that callback; OnError leaves _html empty.
 */
package com.ixvofen.network;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class NANetwork {
	public interface OnNetworkListener {
		public abstract void OnSuccess(NANetwork network);
		public abstract void OnError(NANetwork network);
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so that
	 * thread needs a Looper and both callbacks run on it; any arg1 other than the two result codes
	 * is ignored.
	 */
	Handler handler = new Handler() {
    	public void handleMessage(Message msg) {
    		NetworkThread networkThread = (NetworkThread)msg.obj;
    		if (networkThread != null) {
	    		switch (msg.arg1) {
	    			case NetworkThread.RESULT_SUCCESS:
	    				_html = networkThread.getHtml();
	    				
	    				if (_onNetworkListener != null) {
	    					_onNetworkListener.OnSuccess(NANetwork.this);
	    				}
	    				
	    				break;
	    			case NetworkThread.RESULT_ERROR:
	    				if (_onNetworkListener != null) {
	    					_onNetworkListener.OnError(NANetwork.this);
	    				}
	    				
	    				break;
	    		}
    		}
    	}
    };
    
	public class NetworkThread extends Thread {
		public static final int RESULT_SUCCESS = 0;
		public static final int RESULT_ERROR = -1;
		
		String _url;
		String _html;
		
		Handler _handler;
		
		public String getHtml() {
			return _html;
		}
		
		public NetworkThread(String url, Handler handler) {
			_url = url;
			_handler = handler;
		}
		
		private void sendHandleMessage(int command) {
    		Message msg = new Message();
    		msg.obj = this;
    		msg.arg1 = command;
    		_handler.sendMessage(msg);
    	}

		@Override
		public void run() {
			_html = "";
			HttpURLConnection urlConn = null;
			
			try {
				URL Url = new URL(_url);
				urlConn = (HttpURLConnection)Url.openConnection();
				
				urlConn.setAllowUserInteraction(false);
				urlConn.connect();
				
				BufferedInputStream bis = new BufferedInputStream(urlConn.getInputStream());
		        ByteArrayBuffer baf = new ByteArrayBuffer(0);
		        int readBytes;
		        final int bufSize = 512;
		        byte[] buffer = new byte[bufSize];
		        // Reads 512-byte chunks until read returns -1, and decodes only once the whole
		        // body is collected, so a UTF-8 character split across two chunks still decodes
		        // whole.
		        while ((readBytes = bis.read(buffer)) != -1) {
		            baf.append(buffer, 0, readBytes);
		        }
		        
		        _html = new String(baf.toByteArray(), "UTF-8");
		        sendHandleMessage(RESULT_SUCCESS);
				
			} catch (Exception e) {
				// HTTP error statuses make getInputStream throw, so they also end here and are
				// reported as RESULT_ERROR.
				Log.e("NetworkThread : ", e.toString());
				sendHandleMessage(RESULT_ERROR);
			} finally {
				// Closes the stream and frees the connection, whatever the outcome.
				if (urlConn != null) urlConn.disconnect();
			}
		}
	}
	
	OnNetworkListener _onNetworkListener;
	Object _tag;
	
	String _html;
	
	public Object getTag() {
		return _tag;
	}
	
	public void setTag(Object anObject) {
		_tag = anObject;
	}
	
	public String getHtml() {
		return _html;
	}
	
	public void htmlFromURL(String url, OnNetworkListener onNetworkListener) {
		// Only one listener is held, so each call replaces the one from any earlier call.
		_onNetworkListener = onNetworkListener;
		_html = "";
		NetworkThread thread = new NetworkThread(url, handler);
		thread.start();
	}
}
