/*
 * Places a RouteSummaryListBlock in the route summary body layout. The list either loads by type
 * or receives a supplied list of stop records with repeated stop IDs removed.
 */
package com.zendania.ui.blocks;

import android.content.Context;
import android.widget.LinearLayout;

import app.model.ColorTheme;

import com.zendania.android.demo.R;
import com.zendania.db.data.record.StopRecord;
import com.zendania.ui.base.BaseBlock;

import java.util.ArrayList;
import java.util.List;

public class RouteSummaryBlock extends BaseBlock{

    public RouteSummaryListBlock routeList;
    /**
     * Read only by the first constructor, where it is still false, so that constructor always adds
     * the list.
     */
    private boolean canMove = false;

    LinearLayout routeListLayout = null;

    public RouteSummaryBlock(Context context, String type) {
        super(context);

        routeListLayout = null;

        setLayout(R.layout.route_summary_body_block);
        setBgColor(ColorTheme.background);
        setFocusable(true);

        routeListLayout = (LinearLayout) findViewById(R.id.l_rs_route_list);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        if (!canMove) {
            routeList = new RouteSummaryListBlock(context, type);
            routeListLayout.addView(routeList, contentLp);

        }
    }

    public RouteSummaryBlock(Context context, List<StopRecord> stopRecords, String type) {
        super(context);

        routeListLayout = null;

        setLayout(R.layout.route_summary_body_block);
        setFocusable(true);

        routeListLayout = (LinearLayout) findViewById(R.id.l_rs_route_list);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);

        // keep only the first record of each stop
        List<String> stopIds = new ArrayList<String>();
        List<StopRecord> newStopRecords = new ArrayList<StopRecord>();
        // Order is kept and the first record wins: stop IDs A, B, A, C give records for A, B and
        // C. Each check is a linear scan of stopIds.
        for (int i = 0; i < stopRecords.size(); i++) {
            StopRecord stopRecord = stopRecords.get(i);
            if (!stopIds.contains(stopRecord.stopDetail.stopID)) {
                stopIds.add(stopRecord.stopDetail.stopID);
                newStopRecords.add(stopRecord);
            }
        }

        routeList = new RouteSummaryListBlock(context, newStopRecords, type);

        routeListLayout.addView(routeList, contentLp);
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }
}
