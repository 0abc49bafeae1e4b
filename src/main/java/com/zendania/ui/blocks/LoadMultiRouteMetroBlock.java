/*
 * Shows a title line over a LoadListBlock that fills the block's middle layout. The title text
 * comes from RouteData.resources.metroTitle. It is set once during construction and again on each
 * onNetStatusChanged call, so a new value of that resource appears after the next net-status
 * callback.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.model.ColorTheme;

import com.zendania.android.demo.R;
import com.zendania.db.common.INetStatusListener;
import com.zendania.ui.RouteData;
import com.zendania.ui.base.BaseBlock;

public class LoadMultiRouteMetroBlock extends BaseBlock implements INetStatusListener {
    private TextView    titleView = null;
    LinearLayout metroLayout;
    LoadListBlock metroView;

    public LoadMultiRouteMetroBlock(Context context) {
        super(context);
        setLayout(R.layout.load_multi_route_metro_block);
        setBgColor(ColorTheme.background);
        setFocusable(true);

        titleView = (TextView)findViewById(R.id.load_multi_route_metro_title);
        metroLayout = (LinearLayout)findViewById(R.id.load_multi_route_metro_mid);
        // MATCH_PARENT on both axes with weight 1.0 lets the list take all free space in the
        // middle layout, inset by 5 on every side.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(5, 5, 5, 5);
        layoutParams.weight = 1.0f;
        metroView = new LoadListBlock(context);
        metroLayout.addView(metroView, layoutParams);

        updateTitle();
    }

    private void updateTitle() {
        titleView.setText(RouteData.resources.metroTitle);
    }

    @Override
    public void onNetStatusChanged() {
        updateTitle();
    }
}
