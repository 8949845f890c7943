// Stand-in for xUtils 2's PreferencesCookieStore, written from this app's callers.
package com.lidroid.xutils.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * A CookieStore kept in SharedPreferences: one entry per cookie (key name + domain), holding the
 * serialized cookie in Base64.
 */
public class PreferencesCookieStore implements CookieStore {

	private final SharedPreferences prefs;
	private final Map<String, Cookie> cookies = new ConcurrentHashMap<String, Cookie>();

	public PreferencesCookieStore(Context context) {
		prefs = context.getSharedPreferences("CookiePrefsFile", Context.MODE_PRIVATE);
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			cookies.put(entry.getKey(), decode((String) entry.getValue()));
		}
	}

	/** Replaces the cookie of the same name and domain; an expired one is removed instead. */
	@Override
	public void addCookie(Cookie cookie) {
		String key = cookie.getName() + cookie.getDomain();
		if (cookie.isExpired(new Date())) {
			cookies.remove(key);
			prefs.edit().remove(key).apply();
		} else {
			cookies.put(key, cookie);
			prefs.edit().putString(key, encode(cookie)).apply();
		}
	}

	@Override
	public List<Cookie> getCookies() {
		return new ArrayList<Cookie>(cookies.values());
	}

	@Override
	public boolean clearExpired(Date date) {
		boolean cleared = false;
		SharedPreferences.Editor editor = prefs.edit();
		for (Iterator<Map.Entry<String, Cookie>> it = cookies.entrySet().iterator(); it.hasNext();) {
			Map.Entry<String, Cookie> entry = it.next();
			if (entry.getValue().isExpired(date)) {
				it.remove();
				editor.remove(entry.getKey());
				cleared = true;
			}
		}
		editor.apply();
		return cleared;
	}

	@Override
	public void clear() {
		cookies.clear();
		prefs.edit().clear().apply();
	}

	private static String encode(Cookie cookie) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(cookie);
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static Cookie decode(String text) {
		try {
			return (Cookie) new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP))).readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
