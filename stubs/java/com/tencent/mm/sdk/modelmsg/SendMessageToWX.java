/*
 * Stand-in for the WeChat Open SDK's SendMessageToWX (com.tencent.mm.sdk.modelmsg): the share
 * request the app builds for a chat session or the timeline.
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		/** The SDK refuses a request without a message or with an unknown scene. */
		public boolean checkArgs() {
			return message != null && message.mediaObject != null
					&& (scene == WXSceneSession || scene == WXSceneTimeline);
		}
	}
}
