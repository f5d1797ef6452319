/*
 * Reply with code, message, one ProductBean as data and a recom list of ProductBean.
 */
package com.dornelor.bean;

import java.io.Serializable;
import java.util.List;

public class DetailsBean implements Serializable{
	
	public int code;
	public String msg;
	public ProductBean data;
	public List<ProductBean> recom;

}
