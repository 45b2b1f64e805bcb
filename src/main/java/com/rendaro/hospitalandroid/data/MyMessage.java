/*
 * Message record whose getters reshape stored text for display. getContent inserts spaces after
 * certain punctuation, and getAddTime turns a numeric timestamp into a formatted date-time string.
 */
package com.rendaro.hospitalandroid.data;

import com.rendaro.hospitalandroid.util.LOG;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MyMessage {
	private static final String TAG = "MyMessage";
	
	public String id= "";
	public String hospitalId= "";
	public String userId= "";
	public String userName= "";
	public String category= "";
	public String categoryCn= "";
	private String content= "";
	
	public String getContent() {
		// Each replace puts a space after its mark, so "a，b。" reads back as "a， b。 " with the
		// trailing space included. Only the half-width ")" is matched, not the full-width "）".
		return content.replace(")", ") ").replace("：", "： ").replace("，", "， ").replace("。", "。 ");
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String readStatus= "";
	public String deleteStatus= "";
	private String addTime= "";
	
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	// addTime is in seconds; falls back to the current time if it cannot be parsed
	public String getAddTime() {
		long time = Calendar.getInstance().getTimeInMillis();
		try {
			// Multiplying by 1000 gives the milliseconds that Calendar.setTimeInMillis needs, so
			// "1500000000" becomes 1500000000000. The default empty addTime makes parseLong throw,
			// and that failure is logged.
			time = Long.parseLong(addTime)*1000;
		} catch (Exception e) {
			LOG.e(TAG, "getAddTime: "+e.toString());
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		String formatStr = "yyyy-MM-dd HH:mm:ss";
		// A new SimpleDateFormat is built on every call and formats in the device's default time
		// zone and locale.
		SimpleDateFormat f = new SimpleDateFormat(formatStr);
		return f.format(calendar.getTime());
	}

	public String jumpType= "";
	public String jumpId= "";
	public String hospitalName= "";
}
