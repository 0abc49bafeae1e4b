/*
 * AlertDialog subclass whose only constructor passes a null Context.
 */
package app.exception.dialog;

import android.app.AlertDialog;

public class NullContextDialog extends AlertDialog {
	protected NullContextDialog() {
		super(null);
	}
}
