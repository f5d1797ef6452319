package com.dornelor.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Parsed by fastjson from the searchbbs response, so field names must match the response keys.
 */
public class SearchBbsBean implements Serializable{

	public int code;
	public String msg;
	public List<BbsBean> data;
	
}
