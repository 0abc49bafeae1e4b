/*
 * Static route and stop shared across demo screens; StopUpdateActivity reads stop.
 */
package com.zendania.android.demo;

import com.zendania.db.data.record.RouteRecord;
import com.zendania.db.data.record.StopRecord;

public class RouteState {

	public static RouteRecord route;

	public static StopRecord stop;
}
