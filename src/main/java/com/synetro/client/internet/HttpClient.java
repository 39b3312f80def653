/*
 * Sends a blocking GET, reads the whole body and returns it as a Response. A non-200 status and
 * any I/O failure both become a SystemException. The query string comes from encode, which starts
 * it with '?' unless the URL already has one. The connection is disconnected in finally, whether
 * the call returns or throws.
 */
package com.synetro.client.internet;

import com.synetro.client.SystemException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Blocking HTTP GET for the server calls; parameters go URL-encoded (UTF-8) into the query string.
 */
public class HttpClient {

	/**
	 * Milliseconds, applied separately to connecting and to each read, so a slow but steady answer
	 * can take longer than this in total.
	 */
	private static final int TIMEOUT = 15000;

	public Response get(String url) throws SystemException {
		return get(url, new PostParameter[0]);
	}

	public Response get(String url, PostParameter[] params) throws SystemException {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url + encode(url, params)).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int code = conn.getResponseCode();
			// Every other status, redirects and 204 included, is treated as an error, and the body
			// of such an answer is not read.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new SystemException("HTTP " + code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// All chunks are collected before decoding, so a multi-byte UTF-8 character split
			// across two 4 KB reads still decodes correctly.
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			return new Response(out.toString("UTF-8"));
		} catch (IOException ioe) {
			throw new SystemException(ioe.toString(), ioe);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String encode(String url, PostParameter[] params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (PostParameter p : params) {
			query.append(query.length() == 0 && url.indexOf('?') < 0 ? '?' : '&');
			// A null value is sent as an empty one, "name=".
			String value = p.getValue() == null ? "" : p.getValue();
			query.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return query.toString();
	}
}
