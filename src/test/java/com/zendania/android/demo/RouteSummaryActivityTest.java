/*
 * Robolectric tests of the demo flow from the route summary, by voice, to a stop screen and its
 * signature pad, plus a check that the stop screens close when no stop is selected.
 */
package com.zendania.android.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zendania.db.data.record.StopRecord;
import com.zendania.ui.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RouteSummaryActivityTest {

    @Test
    public void demoLauncherSaysStop2YesAndSignsThatStop() {
        RouteSummaryActivity summary = (RouteSummaryActivity) StartApp.start(StartApp.launcher("dxMobile Demo"));
        ExpandableListView list = summary.findViewById(R.id.list1);
        StopRecord second = (StopRecord) RouteState.route.stops.getRecord(1);
        // There is one list group per stop, titled with sequence number and address name, and
        // group 1 is the second stop.
        assertEquals(RouteState.route.stops.size(), list.getExpandableListAdapter().getGroupCount());
        assertEquals(second.stopDetail.sequenceNumber + ". " + second.stopDetail.addressName,
                ((TextView) list.getExpandableListAdapter().getGroupView(1, false, null, list)).getText().toString());

        // Each tap or reply opens a speech-recognition request that hear() answers, so "stop 2"
        // picks the stop and "yes" confirms it.
        summary.findViewById(R.id.voiceBtn).performClick();
        hear(summary, "stop 2");
        hear(summary, "yes");
        // The confirmed stop opens StopUpdateActivity and becomes RouteState.stop, the same record
        // as group 1.
        Activity stop = StartApp.start(Shadows.shadowOf(summary).getNextStartedActivity());
        assertTrue(stop instanceof StopUpdateActivity);
        assertSame(second, RouteState.stop);

        ((ViewGroup) stop.findViewById(android.R.id.content)).getChildAt(0).performClick();
        Activity pad = StartApp.start(Shadows.shadowOf(stop).getNextStartedActivity());
        View overlay = pad.findViewById(R.id.gestures_overlay);
        long t = SystemClock.uptimeMillis();
        // Draws a 21-event stroke: down at (10,10), moves 10 ms apart with x stepping by 10 and y
        // zig-zagging up to 42, and up at (210,10).
        for (int i = 0; i <= 20; i++) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i == 20 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 10 + i * 10, 10 + i % 5 * 8, 0));
        }
        pad.findViewById(R.id.btnSignDone).performClick();
        // Done on a drawn stroke returns RESULT_OK and stores a signature on the stop record.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pad).getResultCode());
        assertNotNull(second.signature);
    }

    @Test
    public void stopScreensRecreatedAfterTheProcessDiedCloseInsteadOfCrashing() {
        // A null RouteState.stop mimics screens rebuilt after the process died, and both
        // activities must finish during setup.
        RouteState.stop = null;
        assertTrue(Robolectric.buildActivity(StopUpdateActivity.class).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(CreateGestureActivity.class).setup().get().isFinishing());
    }

    /**
     * Takes the next activity started for a result, checks that it is a speech-recognition intent
     * and delivers the phrase as its only result.
     */
    static void hear(Activity screen, String phrase) {
        ShadowActivity.IntentForResult listen = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.intent.getAction());
        Shadows.shadowOf(screen).receiveResult(listen.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrase))));
    }
}
