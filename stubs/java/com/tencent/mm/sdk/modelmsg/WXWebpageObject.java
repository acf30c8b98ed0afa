/*
 * Stand-in for the WeChat Open SDK's WXWebpageObject (com.tencent.mm.sdk.modelmsg): a shared link.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
