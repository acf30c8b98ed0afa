/*
 * Stand-in for the WeChat Open SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}

	/** One piece of shared content (a web page or an image). */
	public interface IMediaObject {
	}
}
