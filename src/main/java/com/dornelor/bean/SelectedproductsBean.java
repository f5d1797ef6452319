package com.dornelor.bean;

import java.io.Serializable;
import java.util.List;

public class SelectedproductsBean implements Serializable{
	
	/**
	 * code is a String here, unlike the int code elsewhere; compare it with equals.
	 */
	public String code;
	public String msg;
	public List<ProductBean> data;

}
