/*
 * Keeps the decoded answer text and parses it on demand. Each asJSONObject call parses it anew,
 * and a failure's message includes the whole body.
 */
package com.synetro.client.internet;

import com.synetro.client.SystemException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of a successful server answer.
 */
public class Response {

	private final String body;

	public Response(String body) {
		this.body = body;
	}

	public JSONObject asJSONObject() throws SystemException {
		try {
			return new JSONObject(body);
		} catch (JSONException je) {
			throw new SystemException(je.getMessage() + ": " + body, je);
		}
	}
}
