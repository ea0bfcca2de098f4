package com.zalrono.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import com.zalrono.listener.EditTextIMEActionKeyListener;

/**
 * An EditText that reports the IME action (or Enter) and the delete key to an
 * EditTextIMEActionKeyListener. Delete is reported before the character goes, so also on an empty
 * field. A soft keyboard's one-character deleteSurroundingText is handled as a DEL key.
 */
public class ZanyEditText extends EditText {

	private EditTextIMEActionKeyListener mEditTextIMEActionKeyListener;

	public ZanyEditText(Context context) {
		super(context);
	}

	public ZanyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ZanyEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEditTextIMEActionKeyListener(EditTextIMEActionKeyListener listener) {
		mEditTextIMEActionKeyListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mEditTextIMEActionKeyListener != null) {
			if (keyCode == KeyEvent.KEYCODE_DEL) {
				mEditTextIMEActionKeyListener.keyDeleteIME();
			} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
				mEditTextIMEActionKeyListener.keyEnterIME();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** The Enter key was reported on key down, so its key up does not move the focus. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mEditTextIMEActionKeyListener != null && keyCode == KeyEvent.KEYCODE_ENTER) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onEditorAction(int actionCode) {
		if (mEditTextIMEActionKeyListener != null) {
			mEditTextIMEActionKeyListener.keyEnterIME();
		} else {
			super.onEditorAction(actionCode);
		}
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		InputConnection ic = super.onCreateInputConnection(outAttrs);
		if (ic == null) {
			return null;
		}
		return new InputConnectionWrapper(ic, true) {
			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				if (beforeLength == 1 && afterLength == 0) {
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
					return true;
				}
				return super.deleteSurroundingText(beforeLength, afterLength);
			}
		};
	}
}
