/*
 * Holds one driver from a server list answer and turns a JSON array into a list of such beans.
 * Each field is copied as a string only when its key is present, so a missing key leaves that
 * field null instead of failing. constractList builds one bean per array element, keeping the
 * array's order. Any element that cannot be read as a JSON object aborts the whole list with a
 * SystemException. The bean is Serializable and has getters only, so once built it is never
 * changed.
 */
package com.synetro.client.bean;

import com.synetro.client.SystemException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String driver_id;
	private String name;
	private String mobile;
	private String photo;
	private String work_status;
	private String grade;
	private String driver_number;
	private String driver_times;
	private String dri_years;
	private String native_place;
	private String distance;

	/**
	 * Keys are checked one at a time, so an answer holding only driver_id and name gives a bean
	 * whose other nine getters return null.
	 */
	public DriverListBean(JSONObject json) throws JSONException {

		if (json.has("driver_id")) {
			this.driver_id = json.getString("driver_id");
		}
		if (json.has("name")) {
			this.name = json.getString("name");
		}
		if (json.has("mobile")) {
			this.mobile = json.getString("mobile");
		}
		if (json.has("photo")) {
			this.photo = json.getString("photo");
		}
		if (json.has("work_status")) {
			this.work_status = json.getString("work_status");
		}
		if (json.has("grade")) {
			this.grade = json.getString("grade");
		}
		if (json.has("driver_number")) {
			this.driver_number = json.getString("driver_number");
		}
		if (json.has("driver_times")) {
			this.driver_times = json.getString("driver_times");
		}
		if (json.has("dri_years")) {
			this.dri_years = json.getString("dri_years");
		}
		if (json.has("native_place")) {
			this.native_place = json.getString("native_place");
		}
		if (json.has("distance")) {
			this.distance = json.getString("distance");
		}
	}

	/**
	 * JSONArray转换成对象列表
	 * 
	 * @param jsonArray
	 * @throws SystemException
	 */
	public static List<DriverListBean> constractList(JSONArray jsonArray)
			throws SystemException {
		try {
			List<DriverListBean> list = new ArrayList<DriverListBean>();
			// An empty array gives an empty list, never null.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemJson = jsonArray.getJSONObject(i);
				DriverListBean model = new DriverListBean(itemJson);
				list.add(model);
			}
			return list;
		} catch (JSONException je) {
			// Only the message is carried over and the JSONException itself is not attached, so
			// the stack trace of the parse failure stops here.
			throw new SystemException(je.getMessage());
		}
	}

	public String getDriver_id() {
		return driver_id;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhoto() {
		return photo;
	}

	public String getWork_status() {
		return work_status;
	}

	public String getGrade() {
		return grade;
	}

	public String getDriver_number() {
		return driver_number;
	}

	public String getDriver_times() {
		return driver_times;
	}

	public String getDri_years() {
		return dri_years;
	}

	public String getNative_place() {
		return native_place;
	}

	public String getDistance() {
		return distance;
	}

}
