/*
 * Immutable pair. The int constructor stores the number as its decimal text, and HttpClient sends
 * a null value as empty.
 */
package com.synetro.client.internet;

/**
 * One name/value pair of a request's query string.
 */
public class PostParameter {

	private final String name;
	private final String value;

	public PostParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public PostParameter(String name, int value) {
		this(name, String.valueOf(value));
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
