package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's API handle (made by WXAPIFactory). */
public interface IWXAPI {
	/** Hands the message's title, description and webpageUrl to the platform's share chooser. */
	boolean sendReq(SendMessageToWX.Req req);
}
