/*
 * Holds app-wide colour strings in #AARRGGBB form; loading the class first constructs a
 * LabelStrings.
 */
package app.model;

import app.ui.labels.LabelStrings;

public class ColorTheme {
	static {
		new LabelStrings();
	}
	public static String transparent = "#00000000";
	public static String accentColor = "#ff87df07";
	public static String highlightColor = "#FFFFCC66";
	public static String background = "#FFF0F0F0";
	

}
