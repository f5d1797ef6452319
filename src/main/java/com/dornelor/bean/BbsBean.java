/*
 * One forum post as returned in search results: author, title, text, release time, four counters
 * and image addresses, all stored as strings.
 */
package com.dornelor.bean;

import java.io.Serializable;

public class BbsBean implements Serializable{
	
	public String id;
	public String username;
	public String title;
	public String description;
	public String useravatar;
	public String releasetime;
	public String browse_number;
	public String assess_number;
	public String like_number;
	public String collect_number;
	public String image_url;
	public String image_url_backup;
	public String images_url_three;

}
