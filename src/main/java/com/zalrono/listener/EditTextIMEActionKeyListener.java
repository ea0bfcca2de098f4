/*
 * Callback pair for the input method's delete and enter key actions.
 */
package com.zalrono.listener;

public interface EditTextIMEActionKeyListener {
	public void keyDeleteIME();
	public void keyEnterIME();
}
