/*
 * One product record, shared by the author, detail, personal, search and selected reply types:
 * ids, category, title, counters, times, addresses, price, type, scale, colour, description, tag,
 * owner details, status fields and video addresses, all as strings. Only iscollect and islike are
 * booleans, and both start false, so a reply that omits them reads as neither collected nor liked.
 */
package com.dornelor.bean;

import java.io.Serializable;

public class ProductBean implements Serializable{
	
	public String id;
	public String user_id;
	public String category_name;
	public String title;
	public String like_number;
	public String collect_number;
	public String down_number;
	public String browse_number;
	public String product_pic;
	public String release_time;
	public String total_amount;
	public String user_address;
	public String pic_address;
	public String price;
	public String buy_address;
	public String product_type;
	public String product_scale;//图片分辨率或者视频时长
	public String product_color;
	public String product_describe;
	public String product_tag;
	public String attestationdate;//开始版权日期
	public String pagenumber;//页数
	public String user_name;
	public String user_type;
	public String user_avatar;
	public String sex;
	public String collect_time;//收藏时间
	public String like_time;//点赞时间
	public String status;//产品状态
	public String pass_status;//审核状态
	public String video_address;//视频地址
	public String video_backup;//视频备份大小图地址
	public boolean iscollect=false;//是否收藏
	public boolean islike=false;//是否点赞

}
