package com.dornelor.listener;

public interface ReceiveListener {
	void Receive(String userclickid, String newclickid);
}
