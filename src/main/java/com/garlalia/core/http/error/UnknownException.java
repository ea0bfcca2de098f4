/*
 * An exception for errors of no known kind; each constructor hands its message and cause unchanged
 * to BaseException.
 */
package com.garlalia.core.http.error;

import com.garlalia.core.exceptions.BaseException;

public class UnknownException extends BaseException{

	private static final long serialVersionUID = -3158474862384936307L;

	public UnknownException() {
		super();
	}

	public UnknownException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public UnknownException(String detailMessage) {
		super(detailMessage);
	}

	public UnknownException(Throwable throwable) {
		super(throwable);
	}
}
