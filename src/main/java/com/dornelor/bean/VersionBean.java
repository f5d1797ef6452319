/*
 * Version number as a float, with an address and a prompt string.
 */
package com.dornelor.bean;

import java.io.Serializable;

public class VersionBean implements Serializable{
	
	public float version;
	public String address;
	public String prompt;

}
