/*
 * Bean for a doctor entry with patient, hospital, section, status and clinic card data, all held
 * in private strings with setters and getters. None of the fields has an initial value, so each
 * plain getter returns null until its setter runs. getRecId is the exception: it passes the value
 * through Util.formatString. getDoctorLevelCn derives its result from doctorLevel rather than from
 * a stored field.
 */
package com.rendaro.hospitalandroid.data;

import com.rendaro.hospitalandroid.helper.DataHelper;
import com.rendaro.hospitalandroid.util.Util;

public class FindRetinueDoctor {
	private String recId;
	public String getRecId() {
		return Util.formatString(recId);
	}
	public void setRecId(String recId) {
		this.recId = recId;
	}
	private String doctorImage;
	private String patientName;
	private String doctorLevel;
	/**
	 * status and statusCn are set separately, and nothing here keeps them in step.
	 */
	private String status;
	private String doctorId;
	private String hospitalName;
	private String sectionName;
	private String statusCn;
	private String doctorName;
	private String clinicCardNum;
	
	public void setDoctorImage(String doctorImage) {
		this.doctorImage = doctorImage;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public void setDoctorLevel(String doctorLevel) {
		this.doctorLevel = doctorLevel;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public void setStatusCn(String statusCn) {
		this.statusCn = statusCn;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public void setClinicCardNum(String clinicCardNum) {
		this.clinicCardNum = clinicCardNum;
	}
	public String getDoctorImage() {
		return doctorImage;
	}
	public String getPatientName() {
		return patientName;
	}
	public String getDoctorLevel() {
		return doctorLevel;
	}
	/**
	 * Computed on each call by passing the stored doctorLevel code to DataHelper, so it follows
	 * any later setDoctorLevel. getStatusCn, by contrast, returns whatever label setStatusCn
	 * stored.
	 */
	public String getDoctorLevelCn() {
		return DataHelper.getDoctorLevelCn(doctorLevel);
	}
	public String getStatus() {
		return status;
	}
	public String getDoctorId() {
		return doctorId;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public String getSectionName() {
		return sectionName;
	}
	public String getStatusCn() {
		return statusCn;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public String getClinicCardNum() {
		return clinicCardNum;
	}
	
}
