/*
 * Holds one clinic card number for a hospital and writes it as one entry of the bidCardList
 * parameter.
 */
package com.rendaro.hospitalandroid.data;

import java.io.Serializable;

/**
 * 就诊人在一家医院的病历号
 */
public class ClinicCardBidCard implements Serializable {
	/** ends each card in the bidCardList parameter */
	public static final String SEPARATOR = ";";

	private String hospitalId = "";
	private String hospitalName = "";
	private String clinicCardNum = "";

	public String getHospitalId() {
		return hospitalId;
	}

	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getClinicCardNum() {
		return clinicCardNum;
	}

	public void setClinicCardNum(String clinicCardNum) {
		this.clinicCardNum = clinicCardNum;
	}

	/**
	 * "hospitalId,clinicCardNum;" — one entry of the bidCardList parameter.
	 */
	@Override
	public String toString() {
		// hospitalId "12" and clinicCardNum "A34" give "12,A34;", and entries placed one after
		// another form the whole list.
		return hospitalId + "," + clinicCardNum + SEPARATOR;
	}
}
