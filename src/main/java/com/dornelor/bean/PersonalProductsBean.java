/*
 * Reply with code, message and a list of ProductBean.
 */
package com.dornelor.bean;

import java.io.Serializable;
import java.util.List;

public class PersonalProductsBean implements Serializable{
	
	public int code;
	public String msg;
	public List<ProductBean> data;

}
