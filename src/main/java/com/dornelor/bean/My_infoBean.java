/*
 * Reply holding only a code and an original_size string.
 */
package com.dornelor.bean;

import java.io.Serializable;

public class My_infoBean implements Serializable{
	
	public int code;
	public String original_size;

}
