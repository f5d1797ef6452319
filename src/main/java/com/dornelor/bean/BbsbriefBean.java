/*
 * Reply with code, message, a Data of the post's collect, like and assess counts as strings, and a
 * recom list of ProductBean.
 */
package com.dornelor.bean;

import java.io.Serializable;
import java.util.List;

public class BbsbriefBean implements Serializable{
	
	public int code;
	public String msg;
	public Data data;
	public List<ProductBean> recom;
	
	public class Data implements Serializable{
		public String collect_number;
		public String like_number;
		public String assess_number;
	}

}
