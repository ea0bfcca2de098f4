/*
 * Checked BaseException for an invalid token. The constructors forward to BaseException, and only
 * the single-message constructor makes getDescription return that message.
 */
package com.garlalia.core.http.error;

import com.garlalia.core.exceptions.BaseException;

public class TokenInvalidateException extends BaseException{

	private static final long serialVersionUID = 2015289855375663316L;

	public TokenInvalidateException() {
		super();
	}

	public TokenInvalidateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public TokenInvalidateException(String detailMessage) {
		super(detailMessage);
	}

	public TokenInvalidateException(Throwable throwable) {
		super(throwable);
	}
}
