// Stand-in for xUtils 2's HttpUtils, written from this app's callers.
package com.lidroid.xutils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

/**
 * Runs each request on a worker thread with Apache httpclient (JVM proxy settings apply) and
 * reports to the callback on the main thread. Nothing is cached, and cookies persist per instance
 * in its cookie store.
 */
public class HttpUtils {

	/**
	 * An unbounded pool, so every request starts at once; xUtils runs its requests on its own
	 * small bounded pool.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String userAgent;
	private CookieStore cookieStore = new BasicCookieStore();

	public void configUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	/** No response cache here, so the expiry has nothing to act on. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public void configCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
	}

	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		String fullUrl = params.appendQuery(url);
		HttpRequestBase request;
		if (method == HttpMethod.POST) {
			HttpPost post = new HttpPost(fullUrl);
			post.setEntity(params.getEntity());
			request = post;
		} else {
			request = new HttpGet(fullUrl);
		}
		for (Header header : params.getHeaders()) {
			request.addHeader(header);
		}
		execute(request, null, callBack);
	}

	/** autoResume is not acted on: the body always replaces the target file. */
	public void download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		execute(new HttpGet(url), new File(target), callBack);
	}

	/** The result is the body as a String, or the written target file when target is given. */
	private <T> void execute(final HttpRequestBase request, final File target, final RequestCallBack<T> callBack) {
		callBack.setRequestUrl(request.getURI().toString());
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		// A fresh client per request with no retry handler, so a failed request is reported at
		// once; xUtils retries a failed request a few times before it reports the failure.
		final CloseableHttpClient client = HttpClientBuilder.create().useSystemProperties()
				.setUserAgent(userAgent).setDefaultCookieStore(cookieStore).build();
		EXECUTOR.execute(new Runnable() {
			@Override
			@SuppressWarnings("unchecked")
			public void run() {
				try (CloseableHttpClient c = client; CloseableHttpResponse response = c.execute(request)) {
					StatusLine status = response.getStatusLine();
					if (status.getStatusCode() >= 300) {
						fail(callBack, new HttpException(status.getStatusCode(), status.getReasonPhrase()),
								status.getReasonPhrase());
						return;
					}
					HttpEntity entity = response.getEntity();
					Object result;
					long length;
					if (target == null) {
						String body = entity == null ? "" : EntityUtils.toString(entity, Consts.UTF_8);
						length = body.length();
						result = body;
					} else {
						try (OutputStream out = new FileOutputStream(target)) {
							if (entity != null) {
								entity.writeTo(out);
							}
						}
						length = target.length();
						result = target;
					}
					final long total = length;
					final ResponseInfo<T> info = new ResponseInfo<T>(response, (T) result);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Progress arrives once, as complete, right before success; xUtils
							// reports it step by step while the body is read.
							callBack.onLoading(total, total, false);
							callBack.onSuccess(info);
						}
					});
				} catch (IOException e) {
					fail(callBack, new HttpException(e), e.getMessage());
				}
			}
		});
	}

	private void fail(final RequestCallBack<?> callBack, final HttpException error, final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}
}
