package com.zendania.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendania.android.demo.R;
import com.zendania.db.data.record.UserConfigRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesScreenTest {
    @Before
    public void loggedIn() {
        AppData.userConfig = new UserConfigRecord();
        AppData.userConfig.distributionEnabled = "Y";
    }

    static void location(boolean gps, boolean network) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
    }

    @Test
    public void screenShowsHeaderMenuAndFooter() {
        location(false, true);
        ActivityController<UtilitiesScreen> controller = Robolectric.buildActivity(UtilitiesScreen.class).setup();
        UtilitiesScreen screen = controller.get();
        ShadowLooper.idleMainLooper();
        assertEquals(RouteData.resources.utilitiesTitle, ((TextView) screen.findViewById(R.id.header_block_title)).getText().toString());
        ListAdapter menu = ((ListView) screen.findViewById(R.id.utities_screen_bodu_menulist)).getAdapter();
        assertEquals(7, menu.getCount());
        assertEquals("1." + RouteData.resources.resetDistributionLabel, menu.getItem(0));
        assertEquals("6." + RouteData.resources.logLabel, menu.getItem(5));
        assertNotNull(screen.findViewById(R.id.footer_block_inmessage));
        assertNotNull(screen.findViewById(R.id.footer_block_outmessage));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controller.pause().stop().destroy();
    }

    @Test
    public void locationOffPromptsForSettings() {
        location(false, false);
        UtilitiesScreen screen = Robolectric.buildActivity(UtilitiesScreen.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("dxMobile requires Location Services to be enabled, please turn it on to continue", shadowOf(prompt).getMessage().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
    }
}
