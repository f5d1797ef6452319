/*
 * Reply with a code, message, size string and list of ProductBean.
 */
package com.dornelor.bean;

import java.io.Serializable;
import java.util.List;

public class AuthorBean implements Serializable{
	
	public int code;
	public String msg;
	public String size;
	public List<ProductBean> data;

}
