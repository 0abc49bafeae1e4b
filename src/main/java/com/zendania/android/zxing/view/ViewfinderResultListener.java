package com.zendania.android.zxing.view;

import b.a.b.n;
import b.a.b.o;

/**
 * 实现识别结果点监听，当识别到的时候实现具体绘制动作。
 */
public final class ViewfinderResultListener implements o {

	private final ViewfinderView viewfinder;

	public ViewfinderResultListener(ViewfinderView viewfinder) {
		this.viewfinder = viewfinder;
	}

	@Override
	public void a(n point) {
		viewfinder.addPossibleResult(point);
	}
}
