/*
 * Keeps a per-device leaderboard client: it logs the device in to a ranking server, keeps a local
 * list of NextRankLB rows for this app and member, and sends pending value changes to the server
 * in the background. Each local change is first written to the in-memory list and saved to a
 * private file with an MD5 check file, and only then queued for upload. Uploads run on the UI
 * thread one row at a time, each success starting the next, while a counter tracks outstanding
 * requests. Login decides whether to pull the member's full data from the server (first time) or
 * just push pending rows, and name edits are kept locally until the server confirms them. Callers
 * must construct the object and log in before uploads or server loads do anything.
 */
package com.ixvofen.nextrank;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import com.ixvofen.booooly.crypt.NABase64;
import com.ixvofen.network.NANetwork;
import com.ixvofen.network.NANetwork.OnNetworkListener;
import com.ixvofen.nextrank.NextRankOrder.COLUMN;
import com.ixvofen.nextrank.NextRankOrder.SORT;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NextRank {

	/**
	 * The server base URL can be replaced through the system property "nextrank.server"; every
	 * request URL below is built by appending a page name and query to it.
	 */
	public static final String SERVER_DOMAIN = System.getProperty("nextrank.server", "http://www.rankserver.example/NextRank");
	
	//load from server 여부를 파일로 확인
	//init (메모리 파일 모두 읽어서 로딩)
	//log in
	//name 설정
	
	//사용자 아이디값 암호화

	Activity _activity;
	/**
	 * Holds the app ID after encText, so the same encoded form is sent as "aid", stored in every
	 * row and written to the marker file.
	 */
	String _appID;
	String _appVersion;
	String _country;
	String _memberID;
	/**
	 * The last key returned by getUpdateKey; the next call will not return the same value, and
	 * starts as "" from the constructor.
	 */
	String _lastUpdateKey;
	String _memberName;
	boolean _isLogin;
	/**
	 * True while a name set locally has not been confirmed by the server; it is saved with the
	 * data so it survives restarts, and login and loadDataFromServer then keep the local name
	 * instead of the server's.
	 */
	boolean _mustUpdateMemberNameToServer;
	/**
	 * Holds rows of three kinds: NORMAL rows mirror server totals, UPDATE rows are pending "set"
	 * requests, and ADD rows are pending deltas that are removed once the server accepts them.
	 */
	ArrayList<NextRankLB> _lbList;
	/**
	 * _isUpdating is true while _updateCount is above zero; startUpdate and endUpdate must be
	 * called in pairs.
	 */
	boolean _isUpdating;
	int _updateCount;
		
	/**
	 * Called from loadDataFromServer with the outcome of a full load; it is a single field, so
	 * setting a new listener replaces the old one.
	 */
	OnLoadFromServerListener _onLoadFromServerListener;
	public OnLoadFromServerListener getOnLoadFromServerListener() {
		return _onLoadFromServerListener;
	}
	public void setOnLoadFromServerListener(
			OnLoadFromServerListener onLoadFromServerListener) {
		_onLoadFromServerListener = onLoadFromServerListener;
	}
	
	public boolean getIsLogin() {
		return _isLogin;
	}
	
	public Activity getActivity() {
		return _activity;
	}
	/**
	 * Reads the app version, SIM country and a member ID from the device, then reloads the saved
	 * data, so calling it again resets the list to what is on disk.
	 */
	public void setActivity(Activity activity) {

		_activity = activity;

		// Stays "0.0" if the package lookup throws, since the exception is ignored.
		_appVersion = "0.0";
		
		try {
			PackageInfo pkgInfo = _activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
			_appVersion = pkgInfo.versionName;
		} catch (Exception ex) {
		}

		// The member ID tries the telephony device ID first, then the Wi-Fi MAC address, then
		// ANDROID_ID, stopping at the first non-null value.
		TelephonyManager telephone = (android.telephony.TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
		_country = telephone.getSimCountryIso();
		_memberID = telephone.getDeviceId();
		if (_memberID == null) {
			WifiManager wifiManager =
					(WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			if(wifiManager != null) {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if(wifiInfo != null)
					_memberID = wifiInfo.getMacAddress();
			}
		}
		if (_memberID == null) {
			_memberID = Secure.getString(_activity.getContentResolver(), Secure.ANDROID_ID);
		}
		// Only a non-null ID is encoded; a null ID stays null, which makes login fail at once and
		// sends an empty "mid" in addDefaultParam.
		if (_memberID != null) {
			_memberID = encText(_memberID);
		}

		//로컬에 있는 값을 읽어들인다.
		loadData();
	}
	
	/**
	 * _lbList and _lastUpdateKey must be set before setActivity, because setActivity calls
	 * loadData, which clears and fills the list.
	 */
	public NextRank(String appID, Activity activity) {
		_appID = encText(appID);
		_lbList = new ArrayList<NextRankLB>();
		_lastUpdateKey = "";
		
		//초기 정보 읽어들인다.
		//로컬에 있는 값을 읽어들인다.
		setActivity(activity);
	}

	/**
	 * Returns true only when the marker file exists and holds exactly the current encoded app ID;
	 * loadData deletes that file whenever the saved data fails to load, which forces a fresh
	 * server load at the next login.
	 */
	public boolean isLoadedFromServer() {
		try {
			String contents = readStringFromFile("nextranksl.dat");
			if (contents != null) {
				return contents.equals(_appID);
			}
		} catch (Exception ex) {
		}
		return false;
	}
	
	/**
	 * Marks the object logged out until the server answers with a success result; the listener is
	 * passed through the network tag and read back in the callbacks.
	 */
	public void login(OnLoginListener l, boolean autoName) {
		_isLogin = false;
		// With no member ID the listener is called directly, without a null check, and no request
		// is made.
		if (_memberID == null) {
			l.OnError(this);
		} else {

			String url;

			// The autoName flag only chooses the server page; both requests carry the same default
			// parameters.
			if (autoName) {
				url = SERVER_DOMAIN + "/LoginAutoName.asp";
			} else {
				url = SERVER_DOMAIN + "/Login.asp";
			}
			
			//로그인 데이터 전송하고
			url = addDefaultParam(url);

			NANetwork login = new NANetwork();
			login.setTag(l);
			login.htmlFromURL(url, new OnNetworkListener() {
				
				@Override
				public void OnSuccess(NANetwork sender) {
					OnLoginListener l = (OnLoginListener)sender.getTag();
					try {
						
						JSONObject jsonObj = new JSONObject(sender.getHtml());
						if (jsonObj.getInt("result") == JS_RESULT_SUCCESS) {

							//로컬에서 바꾼 이름이 아직 서버에 반영되지 않았으면 덮어쓰지 않는다.
							if (!_mustUpdateMemberNameToServer) {
								_memberName = jsonObj.getString("mname");
							}
							// _isLogin must be true before the server load or upload calls below,
							// since both return at once while logged out.
							_isLogin = true;
							saveData();
							
							raiseLoginSuccess(l);
							
							// The first login on a device (no marker) pulls all rows from the
							// server; later logins only push pending rows, and only if no upload
							// is already running.
							if (isLoadedFromServer()) {
								if (!_isUpdating) {
									updateLBToServer();
								}
							} else {
								loadDataFromServer();
							}
							
							//이름이 서버에 반영이 안되어 있으면 서버에 반영시킨다.
							if (_mustUpdateMemberNameToServer) {
								// Calling setName with the current name resends it, so a name
								// changed while offline reaches the server on the next login.
								setName(_memberName);
							}

						} else {
							raiseLoginError(l);
						}

					} catch (JSONException e) {
						raiseLoginError(l);
					}
				}
				
				@Override
				public void OnError(NANetwork sender) {
					OnLoginListener l = (OnLoginListener)sender.getTag();
					raiseLoginError(l);
				}
			});
		}
	}
	
	/**
	 * Returns the local name, which can differ from the server's while a change is pending.
	 */
	public String getName() {
		return _memberName;
	}
	
	//로컬에 저장하고 (즉, 아직 서버 반영중이 아님) 
	//로그인 되어 있으면 서버에 저장시킨다.
	public void setName(String memberName) {
		_memberName = memberName;
		// Set before saving so that, if the app stops before the server answers, loadData restores
		// the pending state and login resends the name.
		_mustUpdateMemberNameToServer = true;
		
		saveData();
		
		// Without a login or member ID the name is only stored locally; the request is made later
		// from login.
		if (_isLogin && _memberID != null) {
			
			String url = SERVER_DOMAIN + "/EditName.asp?mname=" + URLEncoder.encode(memberName);
			url = addDefaultParam(url);

			NANetwork network = new NANetwork();
			network.htmlFromURL(url, new OnNetworkListener() {
				
				@Override
				public void OnSuccess(NANetwork sender) {
					
					try {

						JSONObject jsonObj = new JSONObject(sender.getHtml());
						if (jsonObj.getInt("result") == JS_RESULT_SUCCESS) {
							// The pending flag is cleared only when the server echoes a name, and
							// that echoed name replaces the local one.
							if (!jsonObj.isNull("mname")) {
								_memberName = jsonObj.getString("mname");
								_mustUpdateMemberNameToServer = false;
								
								saveData();
							}
						}
					} catch (JSONException e) {
					}
				}
				
				@Override
				public void OnError(NANetwork sender) {
				}
			});
		}
	}
	
	/**
	 * Result codes read from the "result" field of each JSON reply; only JS_RESULT_SUCCESS and
	 * JS_RESULT_ERROR_UPDATE_KEY are checked by the code here.
	 */
	public static final int JS_RESULT_ERROR_ALREADY_REGISTERED			= -101;
	public static final int JS_RESULT_ERROR_NOT_REGISTERED				= -100;
	public static final int JS_RESULT_ERROR_UPDATE_KEY					= -103;
	public static final int JS_RESULT_ERROR_ALREADY_USING				= -104;
	public static final int JS_RESULT_SUCCESS							= 1;
	public static final int JS_RESULT_ERROR_PARAMETER					= -1;
	public static final int JS_RESULT_ERROR_NOT_EXIST_APP_ID			= -10;
	public static final int JS_RESULT_ERROR								= -999;

	/**
	 * Sub-ID used by every overload that takes no lbSubID, so those calls all share one row per
	 * leaderboard.
	 */
	public static final String DEFAULT_LB_SUB_ID = "default_lbsubid";
	
	public interface OnRankListener {
		public void OnSuccess(NextRank nextRank, int rank);
		public void OnError(NextRank nextRank);
	}
	
	/**
	 * Picks the "term" query value: TERM_ALL adds nothing, the others add d, w or m.
	 */
	public static enum TERM {
		TERM_ALL, 			//누적
		TERM_DAILY,			//일간
		TERM_WEEKLY,		//주간
		TERM_MONTHLY		//월간
	}
	
	public int getLBRank(String lbID, TERM term, OnRankListener l) {
		return getLBRank(lbID, DEFAULT_LB_SUB_ID, term, l);
	}
	
	/**
	 * Returns the rank cached in the local list right away (0 if there is none) and later passes
	 * the server's rank to the listener; a successful reply also stores that rank locally, so the
	 * next call returns it.
	 */
	public int getLBRank(String lbID, String lbSubID, TERM term, OnRankListener l) {
		
		String url = SERVER_DOMAIN + "/MemberRank.asp?lbid=" + lbID + "&lbsid=" + lbSubID;

		
		// For example, lbID "stage1" with TERM_WEEKLY gives
		// ".../MemberRank.asp?lbid=stage1&lbsid=default_lbsubid&term=w" before the default
		// parameters are added.
		switch (term) {
		case TERM_ALL:
			break;
		case TERM_DAILY:
			url += "&term=d";
			break;
		case TERM_WEEKLY:
			url += "&term=w";
			break;
		case TERM_MONTHLY:
			url += "&term=m";
			break;
		}
		
		url = addDefaultParam(url);

		NANetwork network = new NANetwork();
		network.setTag(l);
		network.htmlFromURL(url, new OnNetworkListener() {
			
			@Override
			public void OnSuccess(NANetwork sender) {
				OnRankListener l = (OnRankListener)sender.getTag();
				try {

					JSONObject jsonObj = new JSONObject(sender.getHtml());
					if (jsonObj.getInt("result") == JS_RESULT_SUCCESS) {

						if (jsonObj.isNull("lbid") || jsonObj.isNull("lbsid") || jsonObj.isNull("rank")) {
							raiseRankError(l);
						} else {
							int rank = jsonObj.getInt("rank");

							//로컬에 값을 저장한다.
							String lbID = jsonObj.getString("lbid");
							String lbSubID = jsonObj.getString("lbsid");
							// The row is found by the lbid and lbsid the server echoes, not the
							// ones sent; if no row exists, a NORMAL row with zero values is
							// created to hold the rank.
							updateLocalLBRank(lbID, lbSubID, rank);
							saveData();
							
							raiseRankSuccess(l, rank);
						}
					} else {
						raiseRankError(l);
					}
				} catch (JSONException e) {
					raiseRankError(l);
				}
			}
			
			@Override
			public void OnError(NANetwork sender) {
				OnRankListener l = (OnRankListener)sender.getTag();
				raiseRankError(l);
			}
		});
		
		//로컬에 저장된 값이 있으면 반환한다.
		return getLocalLBRank(lbID, lbSubID);
	}
	
	public interface OnListListener {
		public void OnSuccess(NextRank nextRank, ArrayList<NextRankLB> list);
		public void OnError(NextRank nextRank);
	}
	
	/**
	 * Default ordering is VALUE1 descending, so the highest first values come first.
	 */
	public void getLBList(String lbID, int count, TERM term, OnListListener l) {
		
		ArrayList<NextRankOrder> orderArray = new ArrayList<NextRankOrder>();
		orderArray.add(new NextRankOrder(COLUMN.VALUE1, SORT.DESCENDING));

		getLBList(lbID, count, term, l, orderArray);
	}
	
	public void getLBList(String lbID, int count, TERM term, OnListListener l, ArrayList<NextRankOrder> orderArray) {
		getLBList(lbID, DEFAULT_LB_SUB_ID, count, term, l, orderArray);
	}

	public void getLBList(String lbID, String lbSubID, int count, TERM term, OnListListener l) {

		ArrayList<NextRankOrder> orderArray = new ArrayList<NextRankOrder>();
		orderArray.add(new NextRankOrder(COLUMN.VALUE1, SORT.DESCENDING));

		getLBList(lbID, lbSubID, count, term, l, orderArray);
		
	}
	
	public void getLBList(String lbID, String lbSubID, int count, TERM term, OnListListener l, ArrayList<NextRankOrder> orderArray) {
	
		// Each order's string is joined with no separator, in list order; an empty list sends an
		// empty "order" value.
		String orderString = "";
		for(int n=0; n<orderArray.size(); n++) {
			orderString += orderArray.get(n).getOrderString();
		}
		
		// The count and order are sent as given; the number of entries returned comes from the
		// reply's "cnt", not from this count.
		String url = SERVER_DOMAIN + "/LBList2.asp?lbid=" + lbID + "&lbsid=" + lbSubID + "&cnt=" + count + "&order=" + orderString;

		switch (term) {
		case TERM_ALL:
			break;
		case TERM_DAILY:
			url += "&term=d";
			break;
		case TERM_WEEKLY:
			url += "&term=w";
			break;
		case TERM_MONTHLY:
			url += "&term=m";
			break;
		}

		url = addDefaultParam(url);
		
		NANetwork network = new NANetwork();
		network.setTag(l);
		network.htmlFromURL(url, new OnNetworkListener() {
			
			@Override
			public void OnSuccess(NANetwork sender) {
				OnListListener l = (OnListListener)sender.getTag();
				try {

					JSONObject jsonObj = new JSONObject(sender.getHtml());
					if (jsonObj.getInt("result") == JS_RESULT_SUCCESS) {

						// A reply without these fields, or with any missing numbered field in the
						// loop, gives an error instead of a partial list.
						if (jsonObj.isNull("cnt") || jsonObj.isNull("lbid") || jsonObj.isNull("lbsid")) {
							raiseListError(l);
						} else {

							int cntValue = jsonObj.getInt("cnt");

							ArrayList<NextRankLB> array = new ArrayList<NextRankLB>();

							// Entries are read from 1-based keys: with cnt 2 the loop reads
							// mname_1, v_1, v2_1, v3_1, then mname_2, v_2, v2_2, v3_2.
							for(int n=0; n<cntValue; n++) {
								String strName = jsonObj.getString("mname_" + (n+1));
								int value = jsonObj.getInt("v_" + (n+1));
								int value2 = jsonObj.getInt("v2_" + (n+1));
								int value3 = jsonObj.getInt("v3_" + (n+1));
								
								NextRankLB lb = new NextRankLB();
								lb.setMemberName(strName);
								lb.setValue(value);
								lb.setValue2(value2);
								lb.setValue3(value3);
								array.add(lb);
							}
							
							raiseListSuccess(l, array);
						}
					} else {
						raiseListError(l);
					}
				} catch (JSONException e) {
					raiseListError(l);
				}
			}
			
			@Override
			public void OnError(NANetwork sender) {
				OnListListener l = (OnListListener)sender.getTag();
				raiseListError(l);
			}
		});
	}
	
	public int getValue(String lbID) {
		return getValue(lbID, DEFAULT_LB_SUB_ID);
	}
	
	public int getValue2(String lbID) {
		return getValue2(lbID, DEFAULT_LB_SUB_ID);
	}
	
	public int getValue3(String lbID) {
		return getValue3(lbID, DEFAULT_LB_SUB_ID);
	}
	
	/**
	 * Scans for the first non-ADD row matching app, leaderboard, sub-ID and member, and returns
	 * its first value; it returns 0 when no row matches or a row's field is null and the
	 * comparison throws.
	 */
	public int getValue(String lbID, String lbSubID) {
		int value = 0;
		try {
			for(int n=0; n<_lbList.size(); n++) {
				NextRankLB item = _lbList.get(n);
				//LB 타입: 0 기본, 1 값 설정, 2 값 더하기
				if (item.getLBType() != NextRankLB.LB_TYPE_ADD) {
					if (item.getAppID().equals(_appID)) {
						if (item.getLBID().equals(lbID)) {
							if (item.getLBSubID().equals(lbSubID)) {
								if (item.getMemberID().equals(_memberID)) {
									value = item.getValue();
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		
		return value;
	}
	
	public int getValue2(String lbID, String lbSubID) {
		int value2 = 0;
		try {
			for(int n=0; n<_lbList.size(); n++) {
				NextRankLB item = _lbList.get(n);
				if (item.getLBType() != NextRankLB.LB_TYPE_ADD) {
					if (item.getAppID().equals(_appID)) {
						if (item.getLBID().equals(lbID)) {
							if (item.getLBSubID().equals(lbSubID)) {
								if (item.getMemberID().equals(_memberID)) {
									value2 = item.getValue2();
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		
		return value2;
	}
	
	public int getValue3(String lbID, String lbSubID) {
		int value3 = 0;
		try {
			for(int n=0; n<_lbList.size(); n++) {
				NextRankLB item = _lbList.get(n);
				if (item.getLBType() != NextRankLB.LB_TYPE_ADD) {
					if (item.getAppID().equals(_appID)) {
						if (item.getLBID().equals(lbID)) {
							if (item.getLBSubID().equals(lbSubID)) {
								if (item.getMemberID().equals(_memberID)) {
									value3 = item.getValue3();
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		
		return value3;
	}
	
	public void setValue(String lbID, int value, int value2, int value3, boolean forceUpdate) {
		setValue(lbID, DEFAULT_LB_SUB_ID, value, value2, value3, forceUpdate);
	}

	/**
	 * Without forceUpdate a new value replaces the stored one only if it is higher: with 50
	 * stored, 40 is ignored and 60 is queued; with forceUpdate any value is queued.
	 */
	public void setValue(String lbID, String lbSubID, int value, int value2, int value3, boolean forceUpdate) {

		boolean needAdd = true;
		int rank = 0;
		int deleteIndex = -1;

		try {
			for(int n=0; n<_lbList.size(); n++) {
				NextRankLB item = _lbList.get(n);
				if (item.getLBType() != NextRankLB.LB_TYPE_ADD) {
					if (item.getAppID().equals(_appID)) {
						if (item.getLBID().equals(lbID)) {
							if (item.getLBSubID().equals(lbSubID)) {
								if (item.getMemberID().equals(_memberID)) {

									// Only the first matching row is considered, so the kept rank
									// comes from the row being replaced.
									if (!forceUpdate) {
										if (item.getValue() >= value) {
											needAdd = false;
										} else {
											needAdd = true;
											rank = item.getRank();
											deleteIndex = n;
										}
									} else {
										needAdd = true;
										rank = item.getRank();
										deleteIndex = n;
									}
									
									break;
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		
		// needAdd stays true when no row matches, so the first value for a leaderboard is always
		// queued.
		if (needAdd == true) {

			try {
				NextRankLB item = new NextRankLB();

				item.setLBType(NextRankLB.LB_TYPE_UPDATE);
				item.setAppID(_appID);					//array 비교용
				item.setLBID(lbID);						//array 비교용
				item.setLBSubID(lbSubID);				//array 비교용
				item.setMemberID(_memberID);			//array 비교용
				
				item.setValue(value);
				item.setValue2(value2);
				item.setValue3(value3);
				item.setRank(rank);
				item.setForceUpdate(forceUpdate);
				item.setUpdateKey(getUpdateKey());
				item.setIsServerUpdated(false);
				
				// The new row is appended before the old one is removed; the old row's index is
				// lower, so removing it by index does not touch the new row.
				_lbList.add(item);
				

				// After this swap there is one UPDATE row for the key, pending until the server
				// accepts it.
				if (deleteIndex >= 0) {
					_lbList.remove(deleteIndex);
				}
				
				saveData();
				
				// When an upload chain is already running, this row is picked up by a later pass
				// of that chain.
				if (_isUpdating == false) {
					updateLBToServer();
				}
				
			} catch (Exception ex) {
			}

		}
	}
	
	public void addValue(String lbID, int value, int value2, int value3) {
		addValue(lbID, DEFAULT_LB_SUB_ID, value, value2, value3);
	}
	
	/**
	 * Each call adds its own ADD row with a fresh update key, so two quick calls send two separate
	 * deltas.
	 */
	public void addValue(String lbID, String lbSubID, int value, int value2, int value3) {
		String updateKey = getUpdateKey();
		
		NextRankLB item = new NextRankLB();
		
		item.setLBType(NextRankLB.LB_TYPE_ADD);
		item.setAppID(_appID);					//array 비교용
		item.setLBID(lbID);						//array 비교용
		item.setLBSubID(lbSubID);				//array 비교용
		item.setMemberID(_memberID);			//array 비교용

		item.setValue(value);
		item.setValue2(value2);
		item.setValue3(value3);
		item.setUpdateKey(updateKey);
		
		_lbList.add(item);
		
		// getValue skips ADD rows, so the delta is not counted twice: with a NORMAL row of 10 and
		// an add of 5, the row becomes 15. If the matching row is an UPDATE row not yet on the
		// server, updateLocalLB leaves it unchanged.
		updateLocalLB(lbID, lbSubID, getValue(lbID, lbSubID) + value, getValue2(lbID, lbSubID) + value2, getValue3(lbID, lbSubID) + value3);
		saveData();
		
		if (_isUpdating == false) {
			updateLBToServer();
		}
	}
	
	/**
	 * Passes the text through NABase64.encode twice; decText reverses this with two decodes, which
	 * getUpdateKey relies on to compare stored keys.
	 */
	private String encText(String str) {
		return NABase64.encode(NABase64.encode(str));
	}
	
	private String decText(String str) {
		return NABase64.decode(NABase64.decode(str));
	}
	
	/**
	 * Appends aid, c, av and mid, starting with "?" only if the URL has none: ".../Login.asp"
	 * becomes ".../Login.asp?aid=...&c=...&av=...&mid=...".
	 */
	private String addDefaultParam(String url) {
		String newUrl = url;
		if (newUrl.indexOf("?") >= 0) {
			newUrl += "&aid=" + _appID;
		} else {
			newUrl += "?aid=" + _appID;
		}
		newUrl += "&c=" + _country;
		newUrl += "&av=" + _appVersion;

		if (_memberID == null) {
			newUrl += "&mid=";
		} else {
			newUrl += "&mid=" + _memberID;
		}
		
		return newUrl;
	}
	
	/**
	 * Builds a key from the current time to the second, followed by a three-digit counter from 001
	 * to 999, and returns it encoded with encText.
	 */
	private String getUpdateKey() {
		
		String result = "";
		
		try {
			// The loop repeats while the chosen key equals the previous one, so two calls in the
			// same second never return the same key.
			while (result.equals(_lastUpdateKey) || result.equals("")) {
				Calendar cal = Calendar.getInstance();
				
				// Calendar.MONTH is zero-based, so the month field runs 00 to 11; all fields are
				// fixed width, so comparing keys as strings orders them like numbers.
				String key = String.format("%04d%02d%02d%02d%02d%02d",
						cal.get(Calendar.YEAR),
						cal.get(Calendar.MONTH),
						cal.get(Calendar.DAY_OF_MONTH),
						cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE),
						cal.get(Calendar.SECOND));
				
				// A counter is rejected if a stored row has the same key or one that decodes to a
				// later value; for example, if stored keys in this second end in 001 to 003,
				// counters 001 to 003 are rejected and 004 is used.
				for (int n=0; n<999; n++) {
					
					String newKey = String.format("%s%03d", key, (n + 1));

					result = encText(newKey);
					
					boolean isSameKey = false;
					for(int i=0; i<_lbList.size(); i++) {
						NextRankLB lb = _lbList.get(i);
						if (lb.getUpdateKey() != null) {
							if (lb.getUpdateKey().equals(result)) {
								isSameKey = true;
								break;
							}

							String decKey = decText(lb.getUpdateKey());
							//기존 키 값이 현재 키보다 더 크면
							if (decKey.compareTo(newKey) > 0) {
								isSameKey = true;
								break;
							}
						}
					}
					
					if (isSameKey == false) {
						break;
					}
				}
				
				//직전 키와 같으면 1초를 쉰다.
				if (result.equals(_lastUpdateKey)) {
					// Waiting one second moves the clock to a new second, so the next pass builds
					// a new key.
					Thread.sleep(1000);
				}
			}

			_lastUpdateKey = result;

		} catch (Exception ex) {
			// Any exception (for example while decoding a stored key) gives "", and rows with an
			// empty key are never sent to the server.
			result = "";
		}
		
		return result;
	}
	
	/**
	 * Moves the upload onto the UI thread through the activity, so the list is walked and the
	 * request started there.
	 */
	private void updateLBToServer() {
		
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateLBToServerUIThread();
			}
		});
	}
	
	/**
	 * Sends at most one pending row per call: the first non-NORMAL row not yet on the server that
	 * has a key. The success callback then calls updateLBToServer again to send the next one.
	 */
	private void updateLBToServerUIThread() {
		//로그인 되어 있지 않으면 무시
		if (_isLogin == false || _memberID == null) {
			return;
		}
		
		try {
			
			// The counter goes up before the request, and exactly one endUpdate follows, either in
			// a callback or after the loop when nothing was sent.
			startUpdate();
			
			String url = null;
			
			boolean oneUpdated = false;
			for(int n=0; n<_lbList.size(); n++) {
				NextRankLB item = _lbList.get(n);
				if (item.getLBType() != NextRankLB.LB_TYPE_NORMAL) {
					if (!item.getIsServerUpdated()) {
						
						//update key가 있는 항목만 전송한다.
						if (item.getUpdateKey() != null && !item.getUpdateKey().equals("")) {

							switch (item.getLBType()) {
							case NextRankLB.LB_TYPE_UPDATE:
								url = SERVER_DOMAIN + "/LBUpdate2.asp?";
								url += "lbid=" + item.getLBID() + "&lbsid=" + item.getLBSubID() + "&v=" + item.getValue() + "&v2=" + item.getValue2() + "&v3=" + item.getValue3();
								//m값은 자동으로 입력된다.
								url += "&force=" + (item.getForceUpdate() == true ? 1 : 0);
								url += "&key=" + item.getUpdateKey();
								break;
							case NextRankLB.LB_TYPE_ADD:
								url = SERVER_DOMAIN + "/LBAdd2.asp?";
								url += "lbid=" + item.getLBID() + "&lbsid=" + item.getLBSubID() + "&v=" + item.getValue() + "&v2=" + item.getValue2() + "&v3=" + item.getValue3();
								//m값은 자동으로 입력된다.
								url += "&force=" + (item.getForceUpdate() == true ? 1 : 0);
								url += "&key=" + item.getUpdateKey();
								break;
							}

							url = addDefaultParam(url);

							NANetwork network = new NANetwork();
							network.setTag(item);
							// The row itself is passed as the tag so the callback can mark or
							// remove that exact row even if the list has changed since.
							network.htmlFromURL(url, new OnNetworkListener() {
								
								@Override
								public void OnSuccess(NANetwork sender) {
									try {

										JSONObject jsonObj = new JSONObject(sender.getHtml());
										//update key 중복은 업데이트 받은것으로 처리함
										if (jsonObj.getInt("result") == JS_RESULT_SUCCESS || jsonObj.getInt("result") == JS_RESULT_ERROR_UPDATE_KEY) {
											NextRankLB item = (NextRankLB)sender.getTag();
											item.setIsServerUpdated(true);

											// When the reply has totals, they overwrite the
											// matching NORMAL row or server-confirmed UPDATE row
											// with the server's values.
											if (!jsonObj.isNull("totval")) {
												updateLocalLB(item.getLBID(), item.getLBSubID(), jsonObj.getInt("totval"), jsonObj.getInt("totval2"), jsonObj.getInt("totval3"));
											}

											//추가 item을 삭제한다.
											if (item.getLBType() == NextRankLB.LB_TYPE_ADD) {
												// An ADD row is removed by identity once accepted;
												// an UPDATE row stays and becomes the row that holds
												// the server's values.
												_lbList.remove(item);
											}
											
											//전송한게 성공되었으면 로컬에 반영한다.
											saveData();

											//다음거를 업데이트 시킨다.
											updateLBToServer();
										}

									} catch (JSONException e) {
									}
									
									// Any other result code or a parse error ends the pass without
									// marking the row, so it is sent again on the next trigger.
									endUpdate();
								}
								
								@Override
								public void OnError(NANetwork sender) {
									endUpdate();
								}
							});
							
							oneUpdated = true;
							break;
							
						}
					}
				}
			}
			
			// No pending row was found, so the count raised by startUpdate must be lowered here.
			if (oneUpdated == false) {
				endUpdate();
			}

		} catch (Exception ex) {
		}

	}
	
	private void startUpdate() {
		_isUpdating = true;
		_updateCount++;
	}
	private void endUpdate() {
		_updateCount--;
		if (_updateCount == 0) {
			_isUpdating = false;
		}
	}
	
	/**
	 * Writes server values into the matching non-ADD row, or adds a NORMAL row if none matches. A
	 * matching UPDATE row not yet accepted keeps its pending values, but still counts as found, so
	 * no second row is added.
	 */
	private void updateLocalLB(String lbID, String lbSubID, int value, int value2, int value3) {
		boolean updated = false;
		for (NextRankLB item : _lbList) {
			if (item.getLBType() == NextRankLB.LB_TYPE_ADD)
				continue;
			
			if (item.getAppID().equals(_appID)) {
				if (item.getLBID().equals(lbID)) {
					if (item.getLBSubID().equals(lbSubID)) {
						if (item.getMemberID().equals(_memberID)) {

							// For example, with a pending UPDATE row of 60 and a server total of
							// 50, the row stays 60 until the upload is accepted.
							if (item.getLBType() == NextRankLB.LB_TYPE_NORMAL || (item.getLBType() == NextRankLB.LB_TYPE_UPDATE && item.getIsServerUpdated() == true)) {
								item.setValue(value);
								item.setValue2(value2);
								item.setValue3(value3);
							}

							updated = true;
							break;
						}
					}
				}
			}
		}
		if (updated == false) {
			NextRankLB lb = new NextRankLB();
			lb.setLBType(NextRankLB.LB_TYPE_NORMAL);
			lb.setAppID(_appID);
			lb.setLBID(lbID);
			lb.setLBSubID(lbSubID);
			lb.setMemberID(_memberID);
			lb.setValue(value);
			lb.setValue2(value2);
			lb.setValue3(value3);
			
			_lbList.add(lb);
		}
	}
	
	/**
	 * Stores a rank in the first matching non-ADD row, or adds a NORMAL row with zero values that
	 * carries only the rank.
	 */
	private void updateLocalLBRank(String lbID, String lbSubID, int rank) {
		
		boolean updated = false;
		for(NextRankLB item : _lbList) {
			if (item.getLBType() != NextRankLB.LB_TYPE_ADD) {
				if (item.getAppID().equals(_appID)) {
					if (item.getLBID().equals(lbID)) {
						if (item.getLBSubID().equals(lbSubID)) {
							if (item.getMemberID().equals(_memberID)) {
								item.setRank(rank);
								updated = true;
								break;
							}
						}
					}
				}
			}
		}
		if (updated == false) {
			NextRankLB item = new NextRankLB();
			item.setLBType(NextRankLB.LB_TYPE_NORMAL);
			item.setAppID(_appID);
			item.setLBID(lbID);
			item.setLBSubID(lbSubID);
			item.setMemberID(_memberID);

			item.setValue(0);
			item.setValue2(0);
			item.setValue3(0);
			item.setRank(rank);

			_lbList.add(item);
		}
		
	}
	
	
	
	/**
	 * Returns null when the file cannot be opened or read, since the exception is ignored; lines
	 * are joined with "\n", so a final line break is dropped.
	 */
	private String readStringFromFile(String fileName){
	    String ret = null;
	    try {
	        InputStream inputStream = _activity.openFileInput(fileName);
	        if ( inputStream != null ) {
	            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
	            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
	            String receiveString = "";
	            StringBuffer stringBuffer = new StringBuffer();
	             
	            while ( (receiveString = bufferedReader.readLine()) != null ) {
	                if (stringBuffer.length() > 0) {
	                	stringBuffer.append("\n");
	                }
	                stringBuffer.append(receiveString);
	            }
	             
	            inputStream.close();
	            ret = stringBuffer.toString();
	        }
	    } catch (Exception e) {
	    }
	    return ret;
	}
	
	/**
	 * Unlike the value getters, this loop does not stop at a match, so the rank of the last
	 * matching row is returned, or 0 if there is none.
	 */
	private int getLocalLBRank(String lbID, String lbSubID) {
		
		int value = 0;
		try {
			for(int n=0; n<_lbList.size(); n++) {
				NextRankLB item = _lbList.get(n);
				if (item.getLBType() != NextRankLB.LB_TYPE_ADD) {
					if (item.getAppID().equals(_appID)) {
						if (item.getLBID().equals(lbID)) {
							if (item.getLBSubID().equals(lbSubID)) {
								if (item.getMemberID().equals(_memberID)) {
									value = item.getRank();
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}

		return value;
	}
	
	/**
	 * Writes the encoded app ID to the marker file, which isLoadedFromServer compares with later.
	 */
	private boolean setLoadedFromServer() {
		boolean ret = false;

		//Put the value
		try {
			try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(_activity.openFileOutput("nextranksl.dat", Context.MODE_PRIVATE))) {
				outputStreamWriter.write(_appID);
			}
			ret = true;
		} catch (Exception e) {
		}
		
		return ret;
	}

	/**
	 * Fetches every leaderboard row the server holds for this member and merges it into the local
	 * list; it does nothing while logged out.
	 */
	private void loadDataFromServer() {

		//로그인 되어 있지 않으면 무시
		if (_isLogin == false || _memberID == null) {
			return;
		}

		String url = SERVER_DOMAIN + "/MemberData.asp";

		url = addDefaultParam(url);
		// A name not yet on the server is sent just after this request; that answer may come back
		// first and clear the flag, and then this answer's name is the older one.
		final boolean nameUnsent = _mustUpdateMemberNameToServer;
		
		NANetwork network = new NANetwork();
		network.htmlFromURL(url, new OnNetworkListener() {
			
			@Override
			public void OnSuccess(NANetwork sender) {
				try {
					JSONObject jsonObj = new JSONObject(sender.getHtml());
					if (jsonObj.getInt("result") == JS_RESULT_SUCCESS) {

						if (jsonObj.isNull("mname") || jsonObj.isNull("cnt")) {
							raiseLoadFromServerError();
						} else {

							//로컬에서 바꾼 이름이 아직 서버에 반영되지 않았으면 덮어쓰지 않는다.
							if (!_mustUpdateMemberNameToServer && !nameUnsent) {
								_memberName = jsonObj.getString("mname");
							}

							// Rows use 1-based keys such as lbid_1, lbsid_1, v_1, v2_1 and v3_1; a
							// missing key throws and is reported as a load error.
							int cntValue = jsonObj.getInt("cnt");

							for (int n=0; n<cntValue; n++) {
								String lbID = jsonObj.getString("lbid_" + (n+1));
								String lbSubID = jsonObj.getString("lbsid_" + (n+1));
								
								int value = jsonObj.getInt("v_" + (n+1));
								int value2 = jsonObj.getInt("v2_" + (n+1));
								int value3 = jsonObj.getInt("v3_" + (n+1));

								updateLocalLB(lbID, lbSubID, value, value2, value3);
							}

							// The marker is written only after the merged data is saved, so a
							// failed save leaves the load to be repeated at the next login.
							if (saveData()) {
								
								setLoadedFromServer();
								raiseLoadFromServerSuccess();

								// Pending rows that were kept across the merge are uploaded now
								// unless a chain is already running.
								if (!_isUpdating) {
									updateLBToServer();
								}
							} else {
								raiseLoadFromServerError();
							}
						}

					} else {
						raiseLoadFromServerError();
					}
				} catch (JSONException e) {
					raiseLoadFromServerError();
				}
			}

			@Override
			public void OnError(NANetwork sender) {
				raiseLoadFromServerError();
			}
		});
	}
	
	/**
	 * Callbacks for login; login calls OnError directly, without a null check, when there is no
	 * member ID.
	 */
	public interface OnLoginListener {
		public void OnSuccess(NextRank nextRank);
		public void OnError(NextRank nextRank);
	}

	/**
	 * Callbacks for the server load started by the first login.
	 */
	public interface OnLoadFromServerListener {
		public void OnSuccess(NextRank nextRank);
		public void OnError(NextRank nextRank);
	}

	/**
	 * Each raise helper calls its listener only when it is not null.
	 */
	private void raiseLoginSuccess(OnLoginListener l) {
		if (l != null) {
			l.OnSuccess(this);
		}
	}
	
	private void raiseLoginError(OnLoginListener l) {
		if (l != null) {
			l.OnError(this);
		}
	}
	
	private void raiseLoadFromServerSuccess() {
		if (_onLoadFromServerListener != null) {
			_onLoadFromServerListener.OnSuccess(this);
		}
	}
	
	private void raiseLoadFromServerError() {
		if (_onLoadFromServerListener != null) {
			_onLoadFromServerListener.OnError(this);
		}
	}
	private void raiseRankSuccess(OnRankListener l, int rank) {
		if (l != null) {
			l.OnSuccess(this, rank);
		}
	}
	private void raiseRankError(OnRankListener l) {
		if (l != null) {
			l.OnError(this);
		}
	}
	private void raiseListSuccess(OnListListener l, ArrayList<NextRankLB> list) {
		if (l != null) {
			l.OnSuccess(this, list);
		}
	}
	private void raiseListError(OnListListener l) {
		if (l != null) {
			l.OnError(this);
		}
	}

	
	/**
	 * Rebuilds the list from the saved files and returns true only if the data matches its MD5 key
	 * and every row loads; every failure path deletes the marker so the next login reloads from
	 * the server.
	 */
	private boolean loadData() {

		boolean ret = false;
		
		try {
			// The list is cleared first, so a failed load leaves it empty rather than holding old
			// rows.
			_lbList.clear();

			//Read the value
			String contents = readStringFromFile("nextrank.dat");
			String key = readStringFromFile("nextrank.key");
			if (contents != null && key != null) {
				// The key file must hold the MD5 hex of the exact text of the data file; any edit
				// to either file makes the load fail.
				if (md5(contents).equals(key)) {
					JSONObject jsonObj = new JSONObject(contents);

					// All three top-level fields must be present; the rows are then read from
					// "lb_0" up to "lb_" + (lb_count - 1).
					if (jsonObj.isNull("mname") || jsonObj.isNull("mname_update") || jsonObj.isNull("lb_count")) {
						_activity.deleteFile("nextranksl.dat");
					} else {
						_memberName = jsonObj.getString("mname");
						_mustUpdateMemberNameToServer = jsonObj.getBoolean("mname_update");

						boolean isSuccess = true;
						int lbCount = jsonObj.getInt("lb_count");
						for (int n=0; n<lbCount; n++) {
							NextRankLB item = new NextRankLB();
							if (item.setData(jsonObj.getJSONObject("lb_" + n))) {
								_lbList.add(item);
							} else {
								isSuccess = false;
								break;
							}
						}

						if (isSuccess) {
							ret = true;
						} else {
							// A single bad row drops every row, so a partial list is never used.
							_lbList.clear();
							_activity.deleteFile("nextranksl.dat");
						}
					}
				} else {
					_activity.deleteFile("nextranksl.dat");
				}

			} else {
				_activity.deleteFile("nextranksl.dat");
			}
		} catch (Exception ex) {
			try {
				_activity.deleteFile("nextranksl.dat");
			} catch (Exception ex2) {
			}
		}
		
		return ret;

	}
	
	/**
	 * Writes the name, the pending-name flag and every row as JSON to the data file, then its MD5
	 * hex to the key file; it returns true only when both are written.
	 */
	private boolean saveData() {

		boolean ret = false;

		try {
			
			JSONObject jsonSave = new JSONObject();

			jsonSave.put("mname", _memberName);
			jsonSave.put("mname_update", _mustUpdateMemberNameToServer);

			jsonSave.put("lb_count", _lbList.size());
			
			// If any row returns null from getSaveDate, nothing is written and the old files stay
			// as they were.
			boolean isSuccess = true;
			for (int n=0; n<_lbList.size(); n++) {
				JSONObject json = _lbList.get(n).getSaveDate();
				if (json != null) {
					jsonSave.put("lb_" + n, json);
				} else {
					isSuccess = false;
					break;
				}
			}
			
			if (isSuccess) {
				//Put the value
				try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(_activity.openFileOutput("nextrank.dat", Context.MODE_PRIVATE))) {
					outputStreamWriter.write(jsonSave.toString());
				}

				// The key is written after the data; if this write fails after the data was
				// written, the next loadData rejects the files and the marker is deleted.
				try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(_activity.openFileOutput("nextrank.key", Context.MODE_PRIVATE))) {
					outputStreamWriter.write(md5(jsonSave.toString()));
				}
				
				ret = true;
			}
		} catch (Exception e) {
		}
		
		return ret;
	}

	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters.
	 */
	final public static String md5(final String s) {
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads single-digit bytes: 0x0A gives "a", which becomes "0a", so each byte takes
				// two characters.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when MD5 is not available; the empty result then never matches a stored
		// key, so loadData fails.
		return "";
	}
	
}
