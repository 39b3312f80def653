/*
 * Gathers every failure of a server call under one checked type, so callers catch a single
 * exception; only the two-argument form keeps the underlying cause.
 */
package com.synetro.client;

/**
 * Checked failure of a server call: the request, its answer or the parsing of the answer went wrong.
 */
public class SystemException extends Exception {

	private static final long serialVersionUID = 1L;

	public SystemException(String message) {
		super(message);
	}

	public SystemException(String message, Throwable cause) {
		super(message, cause);
	}
}
