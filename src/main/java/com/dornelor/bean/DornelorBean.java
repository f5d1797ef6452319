/*
 * Generic reply of code, success flag and message; code defaults to 10000 rather than 0.
 */
package com.dornelor.bean;

import java.io.Serializable;

public class DornelorBean implements Serializable {
	
	public int code = 10000;
	public boolean success;
	public String msg;

}
