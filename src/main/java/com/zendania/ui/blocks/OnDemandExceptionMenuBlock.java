package com.zendania.ui.blocks;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.model.ColorTheme;

import com.zendania.android.demo.R;
import com.zendania.db.data.record.StopRecord;
import com.zendania.ui.CaptureScreen;
import com.zendania.ui.OnDemandItemExceptionScreen;
import com.zendania.ui.RouteData;
import com.zendania.ui.base.BaseBlock;

/**
 * Lists the exception types for the selected stop and opens the exception screen for the chosen
 * one.
 */
public class OnDemandExceptionMenuBlock extends BaseBlock  implements AdapterView.OnItemClickListener {
    private TextView titleView = null;
    private TextView[] dataViews = new TextView[2];
    private ListView menuList = null;

    private Context context;

    public OnDemandExceptionMenuBlock(Context context) {
        super(context);
        this.context = context;
        this.setLayout(R.layout.ondemand_item_exception_menu_screen_body);
        this.setBgColor(ColorTheme.background);
        this.setFocusable(true);
        titleView = (TextView)findViewById(R.id.ondemand_exce_item_menu_body_title);
        dataViews[0] = (TextView)findViewById(R.id.ondemand_exce_item_menu_body_data1);
        dataViews[1] = (TextView)findViewById(R.id.ondemand_exce_item_menu_body_data2);
        menuList = (ListView)findViewById(R.id.ondemand_exce_item_menu_body_menulist);
        menuList.setOnItemClickListener(this);

        titleView.setText(RouteData.resources.error);
        refreshMenu();
    }

    /**
     * Requires RouteData.selectedStop to be set. "Damage" and "Overage" always come first,
     * followed by any queued entries.
     */
    public void refreshMenu() {
        StopRecord stopRecord = RouteData.selectedStop;
        dataViews[0].setText(stopRecord.stopDetail.addressName.trim());
        String[] menu_value = null;
        if (RouteData.loadQueue == null) {
            menu_value = new String[] { "Damage", "Overage"};
        } else {
            // The two fixed entries take indexes 0 and 1. For example, a queue of 3 gives an array
            // of 5, with queue items at indexes 2 to 4.
            menu_value = new String[RouteData.loadQueue.size() + 2];
            menu_value[0] = "Damage";
            menu_value[1] = "Overage";
            for (int i = 0; i < RouteData.loadQueue.size(); i++) {
                // Queue elements must be Strings, or the cast throws.
                menu_value[i+2] = (String) RouteData.loadQueue.elementAt(i);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, menu_value);
        menuList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
        // This relies on the simple_list_item_1 row being a TextView. The trimmed label is both
        // the screen title and the stored device status.
        String data = ((TextView)view).getText().toString().trim();
        RouteData.deviceStatus = ((TextView)view).getText().toString().trim();
        Intent intent = new Intent(getContext(), OnDemandItemExceptionScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("STRTYPE", CaptureScreen.routeType);
        intent.putExtra("title", data);
        this.getCurrentActivity().startActivity(intent);
        return;
    }
}
