/*
 * Checked BaseException for an empty result. Each constructor passes its arguments unchanged to
 * the matching parent constructor, so only the message-only form sets the description.
 */
package com.garlalia.core.http.error;

import com.garlalia.core.exceptions.BaseException;

public class EmptyResultDataAccessException extends BaseException {

	private static final long serialVersionUID = -389321838222470760L;

	public EmptyResultDataAccessException(String detailMessage) {
		super(detailMessage);
	}

	public EmptyResultDataAccessException(Throwable throwable) {
		super(throwable);
	}

	public EmptyResultDataAccessException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public EmptyResultDataAccessException() {
		super();
	}
}
