/*
 * Holds one queue entry's hospital, section, doctor, clinic type, visit and patient fields as
 * public strings that start as empty strings rather than null.
 */
package com.rendaro.hospitalandroid.data;

public class Queue {
	public String hospitalId = "";
	public String sectionId = "";
	public String sectionName = "";
	
	public String doctorId = "";
	public String doctorName = "";
	
	
	public String clinicType = "";   //门诊类型
	public String clinicTypeCn = "";
	
	public String visitId = "";
	public String nowOrderId = "";
	
	public String patientName = "";
	public String hospitalName = "";
	
}
