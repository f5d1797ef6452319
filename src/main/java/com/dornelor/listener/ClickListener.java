/*
 * Callback with no arguments, invoked to signal a click.
 */
package com.dornelor.listener;

public interface ClickListener {
	void click();
}
