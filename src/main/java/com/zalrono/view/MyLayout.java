/*
 * A flow layout that places its children left to right and starts a new row when the next child
 * would pass the width. An EditText is always added as its first child. Tags added through
 * add(String, String) become MyView2 children and are also kept in childs, whose order
 * getRealDatas follows. The static editHeight is raised in onLayout and then used by onMeasure as
 * a minimum row height, so each layout pass feeds the next measure. Text edits and focus loss are
 * forwarded to textInterface, along with the current state.
 */
package com.zalrono.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class MyLayout extends ViewGroup {

	/**
	 * This is shared by every MyLayout and only grows. It starts at 0, so the first measure uses
	 * the real child heights.
	 */
	private static int editHeight;

	private int horizontalSpacing;
	private int verticalSpacing;
	private int checkIndex = -1;
	private boolean checkFlag = false;
	/**
	 * Row step computed in onMeasure (the tallest child plus verticalSpacing) and reused by
	 * onLayout to move down a row.
	 */
	private int line_height;
	private Context context;
	private EditText edit;
	/**
	 * Holds only the tags made by add(String, String); the EditText and views from add(View) are
	 * not in it.
	 */
	private List<MyView2> childs = new ArrayList<MyView2>();
	/**
	 * Sent unchanged with each onTextChanged callback; it is set through setState.
	 */
	private int state;
	/**
	 * 监听输入框文字改变
	 */
	private TextChanges textInterface;

	public interface TextChanges {
		public void onTextChanged(String text, int state);

		public void onFocusChanged();
	}

	public void setTextInterface(TextChanges textInterface) {
		this.textInterface = textInterface;
	}

	public MyLayout(Context context, int horizontalSpacing, int verticalSpacing) {
		super(context);
		this.horizontalSpacing = horizontalSpacing;
		this.verticalSpacing = verticalSpacing;
		init(context);
	}

	public MyLayout(Context context) {
		super(context);
		init(context);
	}

	public void setState(int state) {
		this.state = state;
	}

	public MyLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 初始化数据
	 * 
	 * @param context
	 */
	private void init(Context context) {
		this.context = context;
		// 构建输入框
		edit = new EditText(context);
		// 设置无边框
		edit.setBackgroundResource(android.R.color.transparent);
		// 设置字体大小
		edit.setHint("   ");
		edit.setTextSize(14);
		// 设置单行
		edit.setSingleLine(true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// Added first, so tags added later are placed after it in the row.
		addView(edit, lp);
		edit.addTextChangedListener(new TextWatcher() {

			// 设置显示光标
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				edit.setCursorVisible(true);
				if (textInterface != null) {// 回调监听方法
					textInterface.onTextChanged(s.toString(), state);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable ss) {
			}
		});
		edit.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				// Only losing focus is reported; gaining focus is not.
				if (!hasFocus && textInterface != null) {
					textInterface.onFocusChanged();
				}
			}
		});
		edit.setOnKeyListener(new View.OnKeyListener() {

			// 监听键盘事件
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes the key so the EditText does not handle it; false lets
				// the normal edit go ahead.
				boolean flag = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_DEL:
					// With empty text and at least one tag, DEL is consumed and toggles checkFlag
					// instead of deleting. While checkIndex is -1, the first press sets the flag,
					// the next clears it, and so on.
					if (edit.getText().length() == 0 && childs.size() > 0) {
						if (checkIndex == -1 || checkFlag == false) {
							if (checkFlag == false) {
								checkFlag = true;
							} else {
								checkFlag = false;
							}
						}
					} else if (checkIndex == -1) {
						// With text present or no tags and nothing selected, the flags are reset
						// and the key is passed on, so a normal character delete happens.
						checkIndex = -1;
						checkFlag = false;
						flag = false;
					}
					break;

				// ENTER is consumed and does nothing here.
				case KeyEvent.KEYCODE_ENTER:
					flag = true;
					break;
				default:
					flag = false;
					break;
				}
				return flag;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the layout itself focuses the edit and asks for the keyboard before
		// default handling.
		showSoftInput();
		return super.onTouchEvent(event);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		assert (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);
		// Width is the spec size minus horizontal padding, and it is set as the measured width
		// unchanged.
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
				- getPaddingRight();
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
				- getPaddingBottom();

		int count = getChildCount();
		int line_height = 0;

		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {

				// Each child is measured in UNSPECIFIED mode, so it reports its own wanted size.
				child.measure(MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT,
								MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(
								LayoutParams.WRAP_CONTENT,
								MeasureSpec.UNSPECIFIED));
				final int childw = child.getMeasuredWidth();
				int childh = child.getMeasuredHeight();

				// Rows are at least editHeight tall: with editHeight 40, a 30-high child counts as
				// 40 here.
				if (childh < editHeight) {
					childh = editHeight;
				}
				line_height = Math.max(line_height, childh + verticalSpacing);

				// Example: width 300, no padding, spacing 10 and three 120-wide children. xpos
				// goes 0, then 130, then 260, and 260 + 120 > 300 wraps the third child to the
				// next row.
				if (xpos + childw > width) {
					xpos = getPaddingLeft();
					ypos += line_height;
				}

				xpos += childw + horizontalSpacing;
			}
		}

		this.line_height = line_height;

		// UNSPECIFIED takes the content height and AT_MOST takes the smaller of content and limit.
		// EXACTLY keeps the spec size minus vertical padding.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			height = ypos + line_height;
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			if (ypos + line_height < height) {
				height = ypos + line_height;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Views added without params, as in add(View), get these 1x1 params; onMeasure ignores
		// them because it measures children unconstrained.
		return new LayoutParams(1, 1);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// p is already typed LayoutParams, so this holds for any non-null p.
		if (p instanceof LayoutParams) {
			return true;
		}
		return false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		// The wrap limit here is r - l, the full width of the layout.
		final int width = r - l;
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final int childw = child.getMeasuredWidth();
				final int childh = child.getMeasuredHeight();
				// editHeight rises to the tallest child seen so far; later children, and the next
				// measure, use the new value.
				if (editHeight < childh) {
					editHeight = childh;
				}
				if (xpos + childw > width) {
					xpos = getPaddingLeft();
					ypos += line_height;
				}

				// Each child is centred vertically in an editHeight band: editHeight 40 and child
				// height 30 give a top offset of (40 - 30) / 2 = 5.
				child.layout(xpos, ypos + (editHeight - childh) / 2, xpos
						+ childw, ypos + (editHeight - childh) / 2 + childh);
				xpos += childw + horizontalSpacing;
			}
		}
	}

	/**
	 * 显示输入法
	 */
	private void showSoftInput() {
		edit.setFocusable(true);
		edit.requestFocus();
		if (checkIndex == -1) {// 有边框的时候，光标不显示
			edit.setCursorVisible(true);
		}
		// The keyboard is requested for the edit itself, with no flags.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(edit, 0);
	}

	public List<String> getRealDatas() {
		// Builds a new list of each tag's data in the order the tags were added; a tag added with
		// null realData gives null.
		List<String> datas = new ArrayList<String>();
		for (MyView2 myView : childs) {
			datas.add(myView.getData());
		}
		return datas;
	}

	public void add(View v) {
		// Views added here are laid out like tags but are not tracked in childs, so getRealDatas
		// skips them.
		addView(v);
	}

	public void add(String showData, String realData) {
		// Null or empty display text adds nothing; realData is not checked.
		if (showData == null || "".equals(showData)) {
			return;
		}
		MyView2 view = new MyView2(context);
		view.setText(showData);
		view.setData(realData);
		childs.add(view);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking a tag shows its text in a short toast and gives it a translucent white
				// background.
				Toast.makeText(getContext(), "+++++++" + ((TextView) v).getText()+ "+++++++", Toast.LENGTH_SHORT).show();
				v.setBackgroundColor(Color.argb(22, 255, 255, 255));
			}
		});
		addView(view);
	}
	
	/**
	 * 设置EditText是不可编辑,不可获取焦点的
	 */
	public void disabledEditText(){
		// setText below runs the text watcher, so textInterface receives an empty string.
		edit.setFocusable(false);
		edit.setText("");
		edit.setEnabled(false);
		this.setFocusable(false);
	}
	
	
}
