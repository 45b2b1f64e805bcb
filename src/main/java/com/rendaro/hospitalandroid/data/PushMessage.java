package com.rendaro.hospitalandroid.data;

/**
 * 推送的透传消息: {"title":…, "extInfo":{"type":…, "id":…, "messageId":…}}
 */
public class PushMessage {
	private String title = "";
	private ExtInfo extInfo = new ExtInfo();

	public static class ExtInfo {
		public String type = "";   //跳转类型, as MyMessage.jumpType
		public String id = "";     //跳转的记录id
		public String messageId = "";
	}

	public String getTitle() {
		return title;
	}

	public ExtInfo getExtInfo() {
		return extInfo;
	}
}
