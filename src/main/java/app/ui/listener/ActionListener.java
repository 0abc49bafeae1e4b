/*
 * Callback with no arguments or result, triggered through invoke().
 */
package app.ui.listener;

public interface ActionListener {
  
	void invoke();
}
