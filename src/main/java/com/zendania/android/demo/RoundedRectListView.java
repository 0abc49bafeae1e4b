/*
 * ExpandableListView that draws its children clipped to a rounded rectangle with a corner radius
 * of 16 that matches its current size; onSizeChanged rebuilds the path and dispatchDraw applies
 * it.
 */
package com.zendania.android.demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class RoundedRectListView extends ExpandableListView {
	private Path clipPath;

	public RoundedRectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Saving and restoring the canvas keeps the clip from affecting anything drawn after the
		// children.
		canvas.save();
		canvas.clipPath(clipPath);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		clipPath = new Path();
		RectF rect = new RectF(0, 0, w, h);
		clipPath.addRoundRect(rect, 16, 16, Path.Direction.CW);
	}

}
