package com.beltetia.http;

/**
 * T is the type each caller expects; HttpRequest delivers String, byte[] or null.
 */
public interface HttpRequestCallback<T> {
	/**
	 * 请求完成后返回的数据
	 * @param data
	 */
	public void onResult(T data);
};
