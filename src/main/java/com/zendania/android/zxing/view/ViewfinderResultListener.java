/*
 * Forwards each possible result point that the ZXing decoder reports to the viewfinder view, which
 * collects it for drawing on its next redraw.
 */
package com.zendania.android.zxing.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * 实现识别结果点监听，当识别到的时候实现具体绘制动作。
 */
public final class ViewfinderResultListener implements ResultPointCallback {

	private final ViewfinderView viewfinder;

	public ViewfinderResultListener(ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		viewfinder.addPossibleResult(point);
	}
}
