/*
 * Key-value cache contract with put, exists, get with an optional default, and remove.
 */
package com.synetro.client.imagecache;

public interface ICache<T>
{
	public abstract void put(T key, Object val);

	public abstract boolean exists(T key);

	public abstract Object get(T key);

	public abstract Object get(T key, Object defVal);

	public abstract void remove(T k);

}
