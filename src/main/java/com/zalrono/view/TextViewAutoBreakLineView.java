package com.zalrono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalrono.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义view，实现TextView自动换行
 */
public class TextViewAutoBreakLineView extends View {

	private Paint mPaint;

	public TextViewAutoBreakLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewAutoBreakLineView(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A new default Paint is built on every draw, so text uses the default size and color.
		mPaint = new Paint();
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// Line height is descent minus ascent; the first baseline sits at y = lineHeight, and each
		// later line moves down lineHeight plus leading.
		float lineHeight = fm.descent - fm.ascent;
		float x = 0;
		float y = lineHeight;
		final String desc = getResources().getString(R.string.tip_for_first_take_photo);
		// Keeps 5 px free at the right edge.
		String[] descs = autoSplit(desc, mPaint, getWidth()-5);
		for (String str : descs) {
			canvas.drawText(str, x, y, mPaint);
			y = y + lineHeight + fm.leading;
		}
	}

	/**
	 * 自动分割文本
	 * 
	 * @param content
	 *            需要分割的文本
	 * @param p
	 *            画笔，用来根据字体测量文本的宽度
	 * @param width
	 *            最大的可显示宽度
	 * @return 一个字符串数组，保存每行的文本
	 */
	private String[] autoSplit(String content, Paint p, float width) {
		int length = content.length();
		float textWidth = p.measureText(content);
		if (textWidth <= width) {
			return new String[]{content};
		}

		int start = 0, end = 1, lines;
		// Estimated line count, e.g. text 250 wide with width 100 gives ceil(2.5) = 3; the list
		// starts with that room and grows when the lines come out more.
		lines = (int) Math.ceil(textWidth / width); // 计算行数
		List<String> lineTexts = new ArrayList<String>(lines);
		while (start < length) {
			// end grows one character at a time; once start to end is wider than width, the line
			// is cut before the character that made it so.
			if (p.measureText(content, start, end) > width) { // 文本宽度超出控件宽度时
				lineTexts.add((String) content.subSequence(start, end - 1));
				start = end - 1;
			}
			// The text left after the last cut becomes the final line.
			if (end == length) { // 不足一行的文本
				lineTexts.add((String) content.subSequence(start, end));
				break;
			}
			end += 1;
		}
		return lineTexts.toArray(new String[lineTexts.size()]);
	}

}
