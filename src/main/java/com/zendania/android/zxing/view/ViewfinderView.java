/*
 * Draws the scanner overlay over the camera preview. It shades the area around the framing
 * rectangle, then draws inside it either a captured result bitmap or a border, a pulsing laser
 * line and dots for possible result points. Points arrive through addPossibleResult into a set
 * that onDraw swaps out on each frame. While scanning, each draw schedules a redraw of the frame
 * region 100 ms later; setResultBitmap stops that loop, and clearResultBitmap invalidates and
 * restarts it.
 */
package com.zendania.android.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.common.barcode.client.camera.CameraManager;

import com.google.zxing.ResultPoint;

import com.zendania.android.demo.R;
import com.zendania.ui.blocks.BarcodeCaptureBlock;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the laser scanner animation and result points.
 * 这个View覆盖在相机预览上。为取景框提供边框，取景框外部的阴影部分。绘制了激光扫描线和返回的结果点。
 */
public final class ViewfinderView extends View {
	/**
	 * Laser opacity steps. Each draw advances one step and wraps after the eighth, so one fade in
	 * and out spans eight redraws, about 800 ms at the 100 ms interval.
	 */
	private static final int[] LASER_ALPHAS = { 0, 64, 128, 192, 255, 192, 128, 64 };

	private final Paint paint;

	private Bitmap resultBitmap;

	private final int maskColor;

	private final int resultColor;

	private final int frameColor;

	private final int laserColor;

	private final int pointColor;

	private int laserIndex;

	/**
	 * Holds the points reported since the last draw. It is volatile because onDraw replaces the
	 * set on each frame while other threads add to it, and both sides lock the set object itself.
	 */
	private volatile Collection<ResultPoint> possibleResults;

	/**
	 * Holds the points drawn in the previous frame, shown once more as smaller dots; only onDraw
	 * touches it.
	 */
	private Collection<ResultPoint> lastPossibleResults;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		Resources resources = getResources();
		// 取景框外的背景颜色
		maskColor = resources.getColor(R.color.viewfinder_mask);
		// 结果图片的颜色
		resultColor = resources.getColor(R.color.result_view);
		// 取景框边框颜色
		frameColor = resources.getColor(R.color.viewfinder_frame);
		// 激光扫描线的颜色
		laserColor = resources.getColor(R.color.viewfinder_laser);
		// 扫描成功的扫描点的颜色
		pointColor = resources.getColor(R.color.possible_result_points);

		laserIndex = 0;
		possibleResults = new HashSet<ResultPoint>(5);
	}

	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	public void setResultBitmap(Bitmap barcode) {
		this.resultBitmap = barcode;
		invalidate();
	}

	/**
	 * Locks whichever set is published at the moment of the call, the same object onDraw locks
	 * while drawing it.
	 */
	public void addPossibleResult(ResultPoint point) {
		Collection<ResultPoint> points = possibleResults;
		synchronized (points) {
			points.add(point);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// With no framing rectangle nothing is drawn and no redraw is scheduled.
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}

		int width = BarcodeCaptureBlock.previewWidth;
		int height = BarcodeCaptureBlock.previewHeight;
		// Four strips cover everything outside the frame, and the frame's right and bottom edges
		// count as inside. With left 100 and right 300, the left strip stops before x 100 and the
		// right strip starts at 301.
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// This branch posts no delayed redraw, so the animation freezes while the bitmap is shown.
		if (resultBitmap != null) {
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// 绘制成取景框 四点边框效果
			paint.setColor(frameColor);
			canvas.drawRect(frame.left, frame.top, frame.right + 1,
					frame.top + 2, paint);
			canvas.drawRect(frame.left, frame.top + 2, frame.left + 2,
					frame.bottom - 1, paint);
			canvas.drawRect(frame.right - 1, frame.top, frame.right + 1,
					frame.bottom - 1, paint);
			canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1,
					frame.bottom + 1, paint);

			// 绘制扫描线（激光条）
			paint.setColor(laserColor);
			// setAlpha must follow setColor, because setting the color also replaces the alpha.
			paint.setAlpha(LASER_ALPHAS[laserIndex]);
			laserIndex = (laserIndex + 1) % LASER_ALPHAS.length;
			// The laser is 3 px tall at the vertical centre: top 100 and height 200 give middle
			// 200, which covers rows 199 to 201.
			int middle = frame.height() / 2 + frame.top;
			canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1,
					middle + 2, paint);

			// A fresh set is swapped in first, so new points collect apart from this batch, which
			// then becomes the next frame's faded set. With no new points the faded set is
			// dropped, so each point lasts at most one extra frame.
			Collection<ResultPoint> currentPossible = possibleResults;
			Collection<ResultPoint> currentLast = lastPossibleResults;
			if (currentPossible.isEmpty()) {
				lastPossibleResults = null;
			} else {
				possibleResults = new HashSet<ResultPoint>(5);
				lastPossibleResults = currentPossible;
				paint.setAlpha(255);
				paint.setColor(pointColor);
				synchronized (currentPossible) {
					for (ResultPoint point : currentPossible) {
						// Only each point's x is used, so every dot sits on the laser line.
						canvas.drawCircle(frame.left + point.getX(), middle,
								6.0f, paint);
					}
				}
			}
			if (currentLast != null) {
				paint.setAlpha(127);
				paint.setColor(pointColor);
				synchronized (currentLast) {
					for (ResultPoint point : currentLast) {
						canvas.drawCircle(frame.left + point.getX(), middle,
								3.0f, paint);
					}
				}
			}

			// Request another update at the animation interval, but don't
			// repaint the entire viewfinder mask.
			long delay = 100L;
			// Only the frame area is invalidated, so the mask is not repainted on every tick.
			postInvalidateDelayed(delay, frame.left, frame.top, frame.right,
					frame.bottom);
		}
	}

}
