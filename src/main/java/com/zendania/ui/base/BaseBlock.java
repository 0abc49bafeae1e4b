/*
 * Base FrameLayout for UI blocks. It keeps its creating context, can swap in an inflated layout as
 * its only child, sets a background from a color string, and finds the activity it serves.
 */
package com.zendania.ui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.zendania.android.app.mainApp;

public class BaseBlock extends FrameLayout {
	public Context context;
	protected View contentView;

	public BaseBlock(Context context) {
		super(context);
		this.context = context;
	}

	public void setLayout(int layoutId) {
		removeAllViews();
		// Passing this as parent with attachToRoot false applies the layout's root params.
		// removeAllViews first means each call replaces the previous content.
		contentView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		addView(contentView);
	}

	public void setBgColor(String color) {
		setBackgroundColor(Color.parseColor(color));
	}

	public Activity getCurrentActivity() {
		Context c = getContext();
		// Falls back to the app's tracked current activity when the view's context is not an
		// Activity.
		return c instanceof Activity ? (Activity) c : mainApp.getInstance().getCurrentActivity();
	}
}
