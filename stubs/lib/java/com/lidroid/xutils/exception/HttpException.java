// Stand-in for xUtils 2's HttpException, written from this app's callers.
package com.lidroid.xutils.exception;

/** A failed request: an HTTP status >= 300 (its code and reason) or an I/O error. */
public class HttpException extends Exception {

	private int exceptionCode;

	public HttpException(int exceptionCode, String detailMessage) {
		super(detailMessage);
		this.exceptionCode = exceptionCode;
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
