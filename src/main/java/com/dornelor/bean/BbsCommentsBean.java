/*
 * Reply with code, message and a list of comments, each with text, time, author name and avatar.
 */
package com.dornelor.bean;

import java.io.Serializable;
import java.util.List;

public class BbsCommentsBean implements Serializable{
	
	public int code;
	public String msg;
	public List<Data> data;
	
	public class Data implements Serializable{
		public String comment;
		public String commenttime;
		public String username;
		public String useravatar;
	}

}
