/*
 * Lazily creates one HttpUtils and returns that same instance on every call.
 */
package com.torrezo.edu.util;

import com.lidroid.xutils.HttpUtils;

/** 共用一个HttpUtils */
public class HttputilHelp {

	private static HttpUtils httpUtils;

	public static HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}
