/*
 * Checked BaseException for server I/O failures. The constructors delegate unchanged, so a message
 * given together with a cause leaves the description null.
 */
package com.garlalia.core.http.error;

import com.garlalia.core.exceptions.BaseException;

public class ServerIOException extends BaseException{

	private static final long serialVersionUID = 2015289855375663316L;

	public ServerIOException() {
		super();
	}

	public ServerIOException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ServerIOException(String detailMessage) {
		super(detailMessage);
	}

	public ServerIOException(Throwable throwable) {
		super(throwable);
	}
}
