/*
 * Reply with code, message and one Data record describing the user's account and profile.
 */
package com.dornelor.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable{
	
	public int code;
	public String msg;
	public Data data;

	public class Data implements Serializable{
		
		public String id;
		public String user_type;
		
		public String alipay_number;
		public String name;
		public String phone;
		public String email;
		public String address;
		public String brith;
		public String avatar;
		public String appkey;
		public String sign;
		
		/**
		 * Counts start at "0" and sex at "M", so a reply that omits them keeps these defaults,
		 * while the fields above stay null.
		 */
		public String total = "0";
		public String total_amount = "0";
		public String sex="M";
		public String collection="0";
		public String like="0";
		public String down="0";
		
	}

}
