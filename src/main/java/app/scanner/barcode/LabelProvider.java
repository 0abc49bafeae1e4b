/*
 * Supplies a single display label string through getLabel().
 */
package app.scanner.barcode;

public interface LabelProvider {
	
	public String getLabel();

}
