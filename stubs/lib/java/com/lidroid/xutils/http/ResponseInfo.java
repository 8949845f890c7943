// Stand-in for xUtils 2's ResponseInfo, written from this app's callers.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/** The result of a successful request plus the response's headers. */
public final class ResponseInfo<T> {

	private final HttpResponse response;
	public final T result;

	public ResponseInfo(HttpResponse response, T result) {
		this.response = response;
		this.result = result;
	}

	public Header[] getHeaders(String name) {
		return response.getHeaders(name);
	}
}
