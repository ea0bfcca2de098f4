/*
 * Checked BaseException for an unexpected server status. Its constructors only forward to
 * BaseException and add no fields or behavior of their own.
 */
package com.garlalia.core.http.error;

import com.garlalia.core.exceptions.BaseException;

public class ServerStatusException extends BaseException{

	private static final long serialVersionUID = 4917312974913604329L;

	public ServerStatusException() {
		super();
	}

	public ServerStatusException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ServerStatusException(String detailMessage) {
		super(detailMessage);
	}

	public ServerStatusException(Throwable throwable) {
		super(throwable);
	}
}
