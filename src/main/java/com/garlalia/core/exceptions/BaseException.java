/*
 * Checked base type for the library's errors, extending Throwable directly and carrying a separate
 * description. Only the message-only constructor fills description; the others leave it null until
 * setDescription is called.
 */
package com.garlalia.core.exceptions;

public abstract class BaseException extends Throwable {
	private static final long serialVersionUID = -5514287093051368522L;
	String description = null;

	public BaseException() {
	}

	public BaseException(String detailMessage) {
		super(detailMessage);
		description = detailMessage;
	}

	public BaseException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public BaseException(Throwable throwable) {
		super(throwable);
	}

	public String getDescription() {
		return description;
	}

	protected void setDescription(String description) {
		this.description = description;
	}
}
