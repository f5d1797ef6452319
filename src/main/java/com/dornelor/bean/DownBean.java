/*
 * Reply with code, message, success flag and an address string.
 */
package com.dornelor.bean;

import java.io.Serializable;

public class DownBean implements Serializable{
	
	public int code;
	public String msg;
	public boolean success;
	public String address;

}
