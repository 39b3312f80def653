/*
 * Holds one entry of a server answer with id, mobile, status, msg and code, and turns a JSON array
 * into a list of them. Unlike the other beans it has a no-argument constructor and setters, so it
 * can also be filled field by field. Fields read from JSON are set only when their key is present;
 * absent keys leave null. A non-object element in the array fails the whole list as a
 * SystemException.
 */
package com.synetro.client.bean;

import com.synetro.client.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeBean {

	private String id;
	private String mobile;
	private String status;
	private String msg;
	private String code;

	/**
	 * Leaves every field null until a setter fills it.
	 */
	public IncomeBean() {
	}

	public IncomeBean(JSONObject json) throws JSONException {

		if (json.has("id")) {
			this.id = json.getString("id");
		}
		if (json.has("mobile")) {
			this.mobile = json.getString("mobile");
		}
		if (json.has("status")) {
			this.status = json.getString("status");
		}
		if (json.has("msg")) {
			this.msg = json.getString("msg");
		}
		if (json.has("code")) {
			this.code = json.getString("code");
		}
	}

	/**
	 * JSONArray转换成对象列表
	 * 
	 * @param jsonArray
	 * @throws SystemException
	 */
	public static List<IncomeBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<IncomeBean> list = new ArrayList<IncomeBean>();
			// Elements are read in index order; an empty array gives an empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemJson = jsonArray.getJSONObject(i);
				IncomeBean model = new IncomeBean(itemJson);
				list.add(model);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
