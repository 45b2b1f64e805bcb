/*
 * Holds one registration slot as public fields: a date and week, two time slots each with a code
 * and display text, two addresses, two clinic labels and an int clinic type.
 */
package com.rendaro.hospitalandroid.data;

public class Registration {
	public String date = "";
	
	public int time1 = 5;
	public String timeCn1 = "";
	
	public int time2 = 0;
	public String timeCn2 = "";
	
	public String timeType1 = "";
	public String timeTypeCn1 = "";
	
	public String timeType2 = "";
	public String timeTypeCn2 = "";
	
	public String week = "";
	
	public String address1 = "";
	public String address2 = "";
	
	public int clinicType = 0;  //门诊类型
	public String clinicTypeCn = "";       //门诊类型
	
	public String clinicLabel1 = "";
	public String clinicLabel2 = "";
	
	
	
}
