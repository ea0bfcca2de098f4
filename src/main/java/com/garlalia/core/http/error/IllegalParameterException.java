/*
 * Checked BaseException for an illegal parameter. Its four constructors delegate to BaseException,
 * and getDescription returns text only when the exception was built from a message alone.
 */
package com.garlalia.core.http.error;

import com.garlalia.core.exceptions.BaseException;

public class IllegalParameterException extends BaseException{

	private static final long serialVersionUID = 2015289855375663316L;

	public IllegalParameterException() {
		super();
	}

	public IllegalParameterException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public IllegalParameterException(String detailMessage) {
		super(detailMessage);
	}

	public IllegalParameterException(Throwable throwable) {
		super(throwable);
	}
}
