// Stand-in for xUtils 2's RequestParams, written from this app's callers.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/** Query-string parameters, headers and a POST body (form fields, or multipart when files are added). */
public class RequestParams {

	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private final List<Header> headers = new ArrayList<Header>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new BasicHeader(name, value));
	}

	public void addBodyParameter(List<NameValuePair> nameValuePairs) {
		bodyParams.addAll(nameValuePairs);
	}

	public void addBodyParameter(String key, File file) {
		fileParams.put(key, file);
	}

	/** url with the query-string parameters appended, UTF-8 encoded. */
	public String appendQuery(String url) {
		if (queryParams.isEmpty()) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(queryParams, Consts.UTF_8);
	}

	public List<Header> getHeaders() {
		return headers;
	}

	public HttpEntity getEntity() {
		if (fileParams.isEmpty()) {
			return new UrlEncodedFormEntity(bodyParams, Consts.UTF_8);
		}
		MultipartEntityBuilder builder = MultipartEntityBuilder.create().setCharset(Consts.UTF_8);
		for (NameValuePair pair : bodyParams) {
			builder.addTextBody(pair.getName(), pair.getValue(), ContentType.create("text/plain", Consts.UTF_8));
		}
		for (Map.Entry<String, File> file : fileParams.entrySet()) {
			builder.addBinaryBody(file.getKey(), file.getValue());
		}
		return builder.build();
	}
}
