/*
 * Adds no members to AppData, so static members used through RouteData, such as
 * RouteData.resources, resolve to those declared in AppData or its supertypes.
 */
package com.zendania.ui;

public class RouteData extends AppData {
}
