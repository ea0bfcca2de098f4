/*
 * Checked BaseException for a failed verification. All four constructors forward their arguments
 * to the parent constructors unchanged.
 */
package com.garlalia.core.http.error;

import com.garlalia.core.exceptions.BaseException;

public class VerifyException extends BaseException {

	private static final long serialVersionUID = 6270761974498723750L;

	public VerifyException() {
		super();
	}

	public VerifyException(String detailMessage) {
		super(detailMessage);
	}

	public VerifyException(Throwable throwable) {
		super(throwable);
	}

	public VerifyException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
