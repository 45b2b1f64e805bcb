/*
 * Serializable registration record whose public string fields default to empty. Only oldFee and
 * fee are private, and their getters append 元 to the bare amount.
 */
package com.rendaro.hospitalandroid.data;

import java.io.Serializable;

public class MyRegistration implements Serializable {
	public String id= "";
	public String userId= "";
	public String hospitalId= "";
	public String orderId= "";
	public String serialNum= "";
	public String successSerialNum= "";
	public String visitId= "";
	public String timeType= "";
	public String cardNo= "";
	public String patientName= "";
	public String sectionId= "";
	public String sectionName= "";
	public String doctorId= "";
	public String doctorName= "";
	public String doctorLevel= "";
	public String address= "";
	public String cliniclabel= "";
	public String noticeText= "";
	public String clinicType= "";
	public String registerStatus= "";
	public String seeDoctorTime= "";
	public String deleteStatus= "";
	public String cureTime= "";
	public String regnoDate= "";
	public String addTime= "";
	public String billId = "";
	public String clinicTypeCn= "";
	public String registerStatusCn= "";
	public String addTimeCn= "";
	public String doctorLevelCn= "";
	/**
	 * scheduleStatusCn has no matching code field in this class, unlike registerStatusCn, which
	 * pairs with registerStatus.
	 */
	public String scheduleStatusCn= "";
	public String timeTypeCn= "";
	public String week= "";
	
	private String oldFee = "";//原挂号费
	/**
	 * Appends 元 on each read, so "12" reads as "12元". The field is private here, unlike
	 * MyBespeak's public oldFee, so outside code sees it only with the suffix.
	 */
	public String getOldFee() {
		return oldFee+"元";
	}

	public void setOldFee(String oldFee) {
		this.oldFee = oldFee;
	}

	private String fee = "";
	public String getFee() {
		return fee+"元";
	}

	/**
	 * setFee expects the bare amount. A value that already ends in 元 reads back with the suffix
	 * twice, for example "12元元".
	 */
	public void setFee(String fee) {
		this.fee = fee;
	}
	
	public String hospitalName = "";
}
