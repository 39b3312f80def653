/*
 * Holds one history-account record parsed from JSON, and constractList turns a JSON array of such
 * objects into a list. Each key is copied only when present, so an absent key leaves its field
 * null. The setters let callers change fields afterwards.
 */
package com.synetro.client.bean;

import com.synetro.client.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAccountBean {

	private String subcribe_time;
	private String member_late_time;
	private String pay_fee;
	private String mileage;
	private String startprice;

	public HistoryAccountBean(JSONObject json)
			throws JSONException {

		// Checking has before each getString means a missing key is skipped instead of throwing
		// JSONException.
		if (json.has("subcribe_time")) {
			this.subcribe_time = json.getString("subcribe_time");
		}
		if (json.has("member_late_time")) {
			this.member_late_time = json.getString("member_late_time");
		}
		if (json.has("pay_fee")) {
			this.pay_fee = json.getString("pay_fee");
		}
		if (json.has("mileage")) {
			this.mileage = json.getString("mileage");
		}
		if (json.has("startprice")) {
			this.startprice = json.getString("startprice");
		}
	}

	/**
	 * JSONArray转换成对象列表
	 * 
	 * @param jsonArray
	 * @throws SystemException
	 */
	public static List<HistoryAccountBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<HistoryAccountBean> list = new ArrayList<HistoryAccountBean>();
			// Items are converted in array order. The first element that is not a JSON object, or
			// that fails to parse, aborts the whole conversion with no partial list. An empty
			// array gives an empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemJson = jsonArray.getJSONObject(i);
				HistoryAccountBean model = new HistoryAccountBean(itemJson);
				list.add(model);
			}
			return list;
		} catch (JSONException je) {
			// Only the JSONException's message is passed on; the exception itself is not handed to
			// SystemException.
			throw new SystemException(je.getMessage());
		}
	}

	public String getMember_late_time() {
		return member_late_time;
	}

	public void setMember_late_time(String member_late_time) {
		this.member_late_time = member_late_time;
	}

	public String getSubcribe_time() {
		return subcribe_time;
	}

	public void setSubcribe_time(String subcribe_time) {
		this.subcribe_time = subcribe_time;
	}

	public String getPay_fee() {
		return pay_fee;
	}

	public void setPay_fee(String pay_fee) {
		this.pay_fee = pay_fee;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getStartprice() {
		return startprice;
	}

	public void setStartprice(String startprice) {
		this.startprice = startprice;
	}

}
