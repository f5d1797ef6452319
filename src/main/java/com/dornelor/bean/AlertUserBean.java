/*
 * Serializable reply carrying a code, a message and a Data record of user contact and profile
 * strings.
 */
package com.dornelor.bean;

import java.io.Serializable;

public class AlertUserBean implements Serializable{
	
	public int code;
	public String msg;
	public Data data;

	public class Data implements Serializable{
		
		public String phone;
		public String email;
		public String address;
		public String sex;
		public String brith;
		public String avatar;
		
	}

}
