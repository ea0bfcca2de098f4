/*
 * A TextView used as one tag in MyLayout. It carries a hidden data string that getRealDatas
 * returns and an optional Long id. setCheckState and setDefState switch it between white text on
 * the blue drawable and black text on the light_black drawable.
 */
package com.zalrono.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrono.R;

public class MyView2 extends TextView {

	private Long IdCode;
	/**
	 * Value kept apart from the shown text; MyLayout.add stores realData here.
	 */
	private String data;
	
	public MyView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MyView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyView2(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Every instance starts with fixed 500x500 params, which addView(view) without params
		// keeps.
		setLayoutParams(new ViewGroup.LayoutParams(500,500));
	}

	public Long getIdCode() {
		return IdCode;
	}

	public void setIdCode(Long idCode) {
		IdCode = idCode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setCheckState() {
		this.setTextColor(Color.WHITE);
		this.setBackgroundResource(R.drawable.blue);
	}

	public void setDefState() {
		this.setTextColor(Color.BLACK);
		this.setBackgroundResource(R.drawable.light_black);
	}

}
