package com.garlalia.core.http.error;

import com.garlalia.core.exceptions.BaseException;

/**
 * Checked exception. getDescription() is set only by the String-only constructor and is null
 * otherwise.
 */
public class IlleagleParameterException extends BaseException{

	private static final long serialVersionUID = 2015289855375663316L;

	public IlleagleParameterException() {
		super();
	}

	public IlleagleParameterException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public IlleagleParameterException(String detailMessage) {
		super(detailMessage);
	}

	public IlleagleParameterException(Throwable throwable) {
		super(throwable);
	}
}
