/*
 * Callback with no arguments and no result, run through execute().
 */
package app.scanner.barcode;

public interface ActionHandler {
	
	void execute();
}
