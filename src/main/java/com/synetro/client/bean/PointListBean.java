/*
 * Holds one entry of a server list answer with add_time, cus_tel, content and rank, and turns a
 * JSON array into a list of them. Fields are copied only when their key is present and otherwise
 * stay null. The list keeps the array's order. Any unreadable element fails the whole list as a
 * SystemException. The bean is not Serializable, unlike the driver and order beans.
 */
package com.synetro.client.bean;

import com.synetro.client.SystemException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointListBean {

	private String add_time;
	private String cus_tel;
	private String content;
	private String rank;

	public PointListBean(JSONObject json) throws JSONException {

		if (json.has("add_time")) {
			this.add_time = json.getString("add_time");
		}
		if (json.has("cus_tel")) {
			this.cus_tel = json.getString("cus_tel");
		}
		if (json.has("content")) {
			this.content = json.getString("content");
		}
		if (json.has("rank")) {
			this.rank = json.getString("rank");
		}
	}

	/**
	 * JSONArray转换成对象列表
	 * 
	 * @param jsonArray
	 * @throws SystemException
	 */
	public static List<PointListBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<PointListBean> list = new ArrayList<PointListBean>();
			// An empty array gives an empty list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemJson = jsonArray.getJSONObject(i);
				PointListBean model = new PointListBean(itemJson);
				list.add(model);
			}
			return list;
		} catch (JSONException je) {
			throw new SystemException(je.getMessage());
		}
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getCus_tel() {
		return cus_tel;
	}

	public String getContent() {
		return content;
	}

	public String getRank() {
		return rank;
	}

}
