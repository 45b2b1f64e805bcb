/*
 * Serializable bespeak record whose public string fields default to empty. Many codes have a
 * stored Cn label beside them instead of one computed by a getter. Only the two fee getters change
 * what they return.
 */
package com.rendaro.hospitalandroid.data;

import java.io.Serializable;

public class MyBespeak implements Serializable {
	public String id= "";
	public String userId= "";
	public String hospitalId= "";
	public String orderId= "";
	public String serialNum= "";
	public String cardNo= "";
	public String patientName= "";
	public String sectionId= "";
	public String sectionName= "";
	public String doctorId= "";
	public String doctorName= "";
	public String doctorLevel= "";
	public String address= "";
	public String noticeText= "";
	public String clinicType= "";
	public String bespeakStatus= "";
	public String cliniclabel= "";
	public String timeType= "";
	public String bespeakDate= "";
	public String deleteStatus= "";
	public String takeTime= "";
	public String addTime= "";
	public String cancelEndTime= "";
	public String clinicTypeCn= "";
	public String bespeakToRegnoNoticeText= "";
	public String bespeakStatusCn= "";
	public String takeTimeCn= "";
	public String addTimeCn= "";
	public String doctorLevelCn= "";
	public String timeTypeCn= "";
	public String week= "";
	
	public String oldFee = "";//原挂号费
	/**
	 * Appends 元 on every read, so an oldFee of "15" reads as "15元" and an empty one reads as "元".
	 * setOldFee expects the bare number.
	 */
	public String getOldFee() {
		return oldFee+"元";
	}

	public void setOldFee(String oldFee) {
		this.oldFee = oldFee;
	}

	/**
	 * Like oldFee, fee is public. The field holds the bare amount and only getFee adds 元, so code
	 * reading the field directly and code calling the getter see different text.
	 */
	public String fee = "";
	public String getFee() {
		return fee+"元";
	}

	public void setFee(String fee) {
		this.fee = fee;
	}
	
	public String hospitalName = "";
}
