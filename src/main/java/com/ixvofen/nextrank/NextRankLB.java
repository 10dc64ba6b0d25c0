/*
 * Holds one leaderboard entry and converts it to and from a flat JSONObject whose keys all start
 * with lb_. getSaveDate writes the fields out and setData reads them back, so the key constants
 * are the contract between the two and with any stored data; renaming a key stops earlier saved
 * objects from being read back. Nothing is validated, so any int is accepted as the type, value or
 * rank.
 */
package com.ixvofen.nextrank;

import org.json.JSONObject;

public class NextRankLB {
	static final String LB_KEY_LB_TYPE = "lb_lb_type";
	static final String LB_KEY_APP_ID = "lb_app_id";
	static final String LB_KEY_LB_ID = "lb_id";
	static final String LB_KEY_LB_SUB_ID = "lb_sub_id";
	static final String LB_KEY_MEMBER_ID = "lb_member_id";
	static final String LB_KEY_MEMBER_NAME = "lb_member_name";
	static final String LB_KEY_VALUE = "lb_value";
	static final String LB_KEY_VALUE2 = "lb_value2";
	static final String LB_KEY_VALUE3 = "lb_value3";
	static final String LB_KEY_RANK = "lb_rank";
	static final String LB_KEY_FORCE_UPDATE = "lb_force_update";
	static final String LB_KEY_UPDATE_KEY = "lb_update_key";
	static final String LB_KEY_IS_SERVER_UPDATED = "lb_is_server_updated";

	public static final int LB_TYPE_NORMAL = 0;
	public static final int LB_TYPE_UPDATE = 1;
	public static final int LB_TYPE_ADD = 2;

	/**
	 * Meant to hold one of the LB_TYPE constants, though the setter and setData store any int.
	 */
	int _lbType;
	String _appID;
	String _lbID;
	String _lbSubID;
	String _memberID;
	String _memberName;
	int _value;
	int _value2;
	int _value3;
	int _rank;
	boolean _forceUpdate;
	String _updateKey;
	boolean _isServerUpdated;

	public int getLBType() {
		return _lbType;
	}

	public void setLBType(int lbType) {
		_lbType = lbType;
	}

	public String getAppID() {
		return _appID;
	}

	public void setAppID(String appID) {
		_appID = appID;
	}

	public String getLBID() {
		return _lbID;
	}

	public void setLBID(String lbID) {
		_lbID = lbID;
	}

	public String getLBSubID() {
		return _lbSubID;
	}

	public void setLBSubID(String lbSubID) {
		_lbSubID = lbSubID;
	}

	public String getMemberID() {
		return _memberID;
	}

	public void setMemberID(String memberID) {
		_memberID = memberID;
	}

	public String getMemberName() {
		return _memberName;
	}

	public void setMemberName(String memberName) {
		_memberName = memberName;
	}

	public int getValue() {
		return _value;
	}

	public void setValue(int value) {
		_value = value;
	}

	public int getValue2() {
		return _value2;
	}

	public void setValue2(int value2) {
		_value2 = value2;
	}

	public int getValue3() {
		return _value3;
	}

	public void setValue3(int value3) {
		_value3 = value3;
	}

	public int getRank() {
		return _rank;
	}

	public void setRank(int rank) {
		_rank = rank;
	}

	public boolean getForceUpdate() {
		return _forceUpdate;
	}

	public void setForceUpdate(boolean forceUpdate) {
		_forceUpdate = forceUpdate;
	}

	public String getUpdateKey() {
		return _updateKey;
	}

	public void setUpdateKey(String updateKey) {
		_updateKey = updateKey;
	}

	public boolean getIsServerUpdated() {
		return _isServerUpdated;
	}

	public void setIsServerUpdated(boolean isServerUpdated) {
		_isServerUpdated = isServerUpdated;
	}

	/**
	 * Returns null instead of a partial object if any put fails. The int and boolean fields are
	 * always written, while string fields are written only when non-null, so an absent key means
	 * null. For example, with only _appID set to a1 the result is {lb_lb_type:0, lb_app_id:a1,
	 * lb_value:0, lb_value2:0, lb_value3:0, lb_rank:0, lb_force_update:false,
	 * lb_is_server_updated:false}.
	 */
	public JSONObject getSaveDate() {
		JSONObject json = null;

		try {
			json = new JSONObject();

			json.put(LB_KEY_LB_TYPE, _lbType);
			
			if (_appID != null) {
				json.put(LB_KEY_APP_ID, _appID);
			}

			if (_lbID != null) {
				json.put(LB_KEY_LB_ID, _lbID);
			}

			if (_lbSubID != null) {
				json.put(LB_KEY_LB_SUB_ID, _lbSubID);
			}

			if (_memberID != null) {
				json.put(LB_KEY_MEMBER_ID, _memberID);
			}
			
			if (_memberName != null) {
				json.put(LB_KEY_MEMBER_NAME, _memberName);
			}

			json.put(LB_KEY_VALUE, _value);
			json.put(LB_KEY_VALUE2, _value2);
			json.put(LB_KEY_VALUE3, _value3);
			json.put(LB_KEY_RANK, _rank);
			json.put(LB_KEY_FORCE_UPDATE, _forceUpdate);

			if (_updateKey != null) {
				json.put(LB_KEY_UPDATE_KEY, _updateKey);
			}

			json.put(LB_KEY_IS_SERVER_UPDATED, _isServerUpdated);
		} catch (Exception e) {
			return null;
		}

		return json;
	}

	/**
	 * Merges data into this object rather than replacing it: isNull is true for a missing key or a
	 * JSON null, and such keys leave the field unchanged. Fields are read in declaration order,
	 * and a failure returns false without undoing earlier assignments, so after a bad lb_value the
	 * type and string fields may already hold new values. A null data throws inside the try and
	 * also yields false.
	 */
	public boolean setData(JSONObject data) {
		try {
			if (!data.isNull(LB_KEY_LB_TYPE)) {
				// getInt truncates a number with a fraction, so 7.9 becomes 7; a value that is not
				// numeric throws.
				_lbType = data.getInt(LB_KEY_LB_TYPE);
			}

			if (!data.isNull(LB_KEY_APP_ID)) {
				_appID = data.getString(LB_KEY_APP_ID);
			}
			
			if (!data.isNull(LB_KEY_LB_ID)) {
				_lbID = data.getString(LB_KEY_LB_ID);
			}

			if (!data.isNull(LB_KEY_LB_SUB_ID)) {
				_lbSubID = data.getString(LB_KEY_LB_SUB_ID);
			}

			if (!data.isNull(LB_KEY_MEMBER_ID)) {
				_memberID = data.getString(LB_KEY_MEMBER_ID);
			}
			
			if (!data.isNull(LB_KEY_MEMBER_NAME)) {
				_memberName = data.getString(LB_KEY_MEMBER_NAME);
			}

			if (!data.isNull(LB_KEY_VALUE)) {
				_value = data.getInt(LB_KEY_VALUE);
			}

			if (!data.isNull(LB_KEY_VALUE2)) {
				_value2 = data.getInt(LB_KEY_VALUE2);
			}

			if (!data.isNull(LB_KEY_VALUE3)) {
				_value3 = data.getInt(LB_KEY_VALUE3);
			}

			if (!data.isNull(LB_KEY_RANK)) {
				_rank = data.getInt(LB_KEY_RANK);
			}

			if (!data.isNull(LB_KEY_FORCE_UPDATE)) {
				// getBoolean accepts true or false and their string forms in any letter case;
				// other values throw.
				_forceUpdate = data.getBoolean(LB_KEY_FORCE_UPDATE);
			}

			if (!data.isNull(LB_KEY_UPDATE_KEY)) {
				_updateKey = data.getString(LB_KEY_UPDATE_KEY);
			}

			if (!data.isNull(LB_KEY_IS_SERVER_UPDATED)) {
				_isServerUpdated = data.getBoolean(LB_KEY_IS_SERVER_UPDATED);
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
