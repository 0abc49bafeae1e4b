/*
 * TextView that paints its own text rotated 90 degrees to read top to bottom, then lets TextView
 * draw as usual. setText records the gravity used for centering, and onSizeChanged keeps a height
 * at least ten pixels longer than the text.
 */
package com.zendania.kit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class MyVerticalTextView extends TextView {

	private Paint textPaint;
	private String text;

	private int measuredHeight;
	private int measuredWidth;
	private int textWidth;

	private int drawX = 0;
	private int drawY = 0;
	private int gravity;

	public MyVerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = getPaint();
		textPaint.setTextSize(getTextSize());
		textPaint.setColor(getCurrentTextColor());

		text = getText().toString();
		textWidth = (int) textPaint.measureText(text);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect rect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		System.out.println("-----------------------" + rect.width() + "++++++++++" + rect.height());
		if (gravity == Gravity.CENTER) {
			drawX = (measuredHeight - rect.width()) / 2;
		}else{
			drawX = 5;
		}
		// After rotate(90) the x axis runs down the view and y runs leftward, so a negative drawY
		// moves the baseline right. With width 40 and text height 20, drawY is -10 and the text
		// spans 10 to 30 across.
		drawY = rect.height() / 2 - measuredWidth / 2;
		canvas.save();
		canvas.rotate(90);
		canvas.drawText(text, drawX, drawY, textPaint);
		super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		measuredWidth = w;
		measuredHeight = h;


		if (h < textWidth + 10) {
			measuredHeight = textWidth + 10;
		}

		super.onSizeChanged(measuredWidth, measuredHeight, oldw, oldh);

	}

	/**
	 * Overloads rather than overrides, so only calls with a String argument reach it. Until then
	 * gravity stays 0 and onDraw uses the 5 pixel offset.
	 */
	public void setText(String text) {
		this.text = text;
		textWidth = (int) textPaint.measureText(text);
		gravity = getGravity();
		setGravity(Gravity.BOTTOM);
		invalidate();
		super.setText(text);
	}

	@Override
	public void setTextColor(int color) {
		super.setTextColor(color);
	}
}
