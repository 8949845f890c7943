/*
 * Small helpers for request parameters: a phone format check, and turning relative image paths
 * into full server URLs.
 */
package com.torrezo.edu.util;

import android.text.TextUtils;

import com.torrezo.edu.config.Constant;

public class ParamsUtil {

	/** 大陆手机号：11位，1[3-9]开头 */
	public static boolean isPhoneNumberValid(String phone) {
		// matches tests the whole string, so 11 digits starting 13 to 19 pass, but spaces or a
		// country prefix fail; phone must not be null.
		return phone.matches("1[3-9]\\d{9}");
	}

	/** 相对路径的图片加上服务器地址 */
	public static String ImageUrlHandler(String url) {
		if (TextUtils.isEmpty(url) || Utils.isHttpUrl(url)) {
			return url;
		}
		// One leading slash is stripped so exactly one separator sits between Constant.URL and the
		// path: "/img/a.jpg" and "img/a.jpg" both become Constant.URL + "/img/a.jpg".
		return Constant.URL + "/" + (url.startsWith("/") ? url.substring(1) : url);
	}
}
