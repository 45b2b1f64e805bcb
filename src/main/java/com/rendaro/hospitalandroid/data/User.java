/*
 * Holds user account fields as public values with empty defaults, plus a static sex-code lookup.
 */
package com.rendaro.hospitalandroid.data;

public class User {
	public static final String SEX_MALE = "1";
	public static final String SEX_FEMALE = "2";
	
	public String userId = "";
	public String clientId = "";
	public String mobile = "";
	public String password = "";
	public String name = "";
	public String type = ""; // 身份
	public String token = "";
	public String idCardNum = "";
	public String regTime = "";
	public String userStatus = "";
	public String lastLogin = "";
	public String sex = "";
	public int clinicCardCount = 0;
	
	/**
	 * "1" gives 男, "2" gives 女, and any other code, including empty, falls back to 男; a null
	 * argument throws NullPointerException because equals is called on it.
	 */
	public static String getSexCn(String sex) {
		return sex.equals(SEX_MALE) ? "男" : sex.equals(SEX_FEMALE) ? "女" : "男";
	}
}
