/*
 * Callback handed a request name together with its response text.
 */
package com.dornelor.listener;

public interface ReceiveListener {
	void Receive(String requestname, String response);
}
