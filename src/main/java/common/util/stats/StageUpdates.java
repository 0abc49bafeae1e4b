/*
 * Holds one public static int counter, pingCount, starting at zero.
 */
package common.util.stats;

public class StageUpdates {
	public static int pingCount;
}
