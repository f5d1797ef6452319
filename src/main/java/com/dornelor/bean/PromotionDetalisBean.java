/*
 * Reply with code, message, one Data record and two lists, video and images, which share the
 * VideoImages type.
 */
package com.dornelor.bean;

import java.io.Serializable;
import java.util.List;

public class PromotionDetalisBean implements Serializable{
	
	public int code;
	public String msg;
	public Data data;
	public List<VideoImages> video;
	public List<VideoImages> images;
	
	/**
	 * Used for both lists, so every entry of either list has room for a description, a video
	 * address and an images address.
	 */
	public class VideoImages implements Serializable{
		public String video_desc;
		public String video_address;
		public String images_address;
	}
	
	/**
	 * The promoted item itself: select type, picture, address, owner, title, tag, des, price,
	 * out_id, release time, amount and counters, all strings.
	 */
	public class Data implements Serializable{
		public String select_type;
		public String pic_address;
		public String address;
		public String user_type;
		public String username;
		public String useravatar;
		public String title;
		public String tag;
		public String des;
		public String price;
		public String out_id;
		public String release_time;
		public String total_amount;
		public String browse_number;
		public String down_number;
		public String like_number;
		public String collect_number;
	}

}
