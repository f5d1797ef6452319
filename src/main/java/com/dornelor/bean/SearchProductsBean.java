package com.dornelor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Wraps a product list with code and msg.
 */
public class SearchProductsBean implements Serializable {
	
	public int code;
	public String msg;
	public List<ProductBean> data;

}
