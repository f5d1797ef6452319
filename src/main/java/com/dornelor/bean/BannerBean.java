/*
 * Serializable reply with a code, a message, a list of Data entries and one Select record.
 */
package com.dornelor.bean;

import java.io.Serializable;
import java.util.List;

public class BannerBean implements Serializable{
	
	public int code;
	public String msg;
	public List<Data> data;
	public Select select;
	
	/**
	 * One entry of the list; ids, type and every other field are strings.
	 */
	public class Data implements Serializable{
		public String id;
		public String name;
		public String cover;
		public String app_cover;
		public String url;
		public String obj_id;
		public String type;
	}
	
	/**
	 * Single record holding id, title, picture address and price, all as strings.
	 */
	public class Select implements Serializable{
		public String id;
		public String title;
		public String pic_address;
		public String price;
	}

}
