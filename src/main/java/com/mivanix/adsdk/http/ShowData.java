/*
 * Listener contract: supplies the result class and receives an error message or a typed result.
 */
package com.mivanix.adsdk.http;

public interface ShowData<T> {
	Class<T> getDataClass();

	void setMessage(String message);

	void setData(T data, String exdata);
}
