/*
 * Carries the full record of one follow-up, with patient, doctor, hospital, section and diagnosis
 * details, as private strings behind matching getters and setters. Most getters return the stored
 * value unchanged; four derive display values: the sex text through DataHelper, the cure and add
 * times formatted through Util after parsing to int, and the image field split into a list.
 * Nothing is checked on set, so a bad value only fails when a derived getter reads it.
 */
package com.rendaro.hospitalandroid.data;

import android.text.TextUtils;

import com.rendaro.hospitalandroid.helper.DataHelper;
import com.rendaro.hospitalandroid.util.Util;

import java.util.Arrays;
import java.util.List;

public class RetinueAnswerDetail {
	private String sex;	//性别  1：男；2、女
	private String agreeTime; 	//同意时间
	private String hospitalId;  //医院编号
	private String applyTime;	//申请时间
	private String sectionName; //科室中文名
	private String clinicCardNum;  //门诊卡号
	private String patientId; 		//患者编号
	private String patientNoticeFlag;	//患者状态
	private String cureTime;			//随访时间
	private String patientName;		//患者姓名
	private String age;				//年龄
	private String userId;			//用户id
	private String diagnosisResult;  //诊断结果
	private String doctorName;		//医生姓名
	private String doctorNoticeFlag; //医生状态
	private String doctorImage;		//医生头像
	private String status;			//随访状态
	private String image;		//随访图片
	private String recId;		//随访id
	private String deleteStatus;		//刪除状态
	private String sectionId;			//科室编号
	private String doctorLevel;		//医生级别
	private String doctorId;	//医生编号
	private String hospitalName;		//医院中文名
	private String illNessId;			//疾病编号
	private String idCardNum;	//身份证号
	private String addTime;			//随访添加时间
	
	/**
	 * Setters store values exactly as given; numeric-looking fields such as age and the times stay
	 * strings until a derived getter parses them.
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}
	public void setAgreeTime(String agreeTime) {
		this.agreeTime = agreeTime;
	}
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public void setClinicCardNum(String clinicCardNum) {
		this.clinicCardNum = clinicCardNum;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public void setPatientNoticeFlag(String patientNoticeFlag) {
		this.patientNoticeFlag = patientNoticeFlag;
	}
	public void setCureTime(String cureTime) {
		this.cureTime = cureTime;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setDiagnosisResult(String diagnosisResult) {
		this.diagnosisResult = diagnosisResult;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public void setDoctorNoticeFlag(String doctorNoticeFlag) {
		this.doctorNoticeFlag = doctorNoticeFlag;
	}
	public void setDoctorImage(String doctorImage) {
		this.doctorImage = doctorImage;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setRecId(String recId) {
		this.recId = recId;
	}
	public void setDeleteStatus(String deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	public void setDoctorLevel(String doctorLevel) {
		this.doctorLevel = doctorLevel;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public void setIllNessId(String illNessId) {
		this.illNessId = illNessId;
	}
	public void setIdCardNum(String idCardNum) {
		this.idCardNum = idCardNum;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public String getSex() {
		return sex;
	}
	/**
	 * Hands the raw sex code to DataHelper, so the displayed text depends entirely on that
	 * helper's mapping; the stored code is left unchanged.
	 */
	public String getSexCn() {
		return DataHelper.getSexCn(sex);
	}
	public String getAgreeTime() {
		return agreeTime;
	}
	public String getHospitalId() {
		return hospitalId;
	}
	public String getApplyTime() {
		return applyTime;
	}
	public String getSectionName() {
		return sectionName;
	}
	public String getClinicCardNum() {
		return clinicCardNum;
	}
	public String getPatientId() {
		return patientId;
	}
	public String getPatientNoticeFlag() {
		return patientNoticeFlag;
	}
	public String getCureTime() {
		return cureTime;
	}
	
	/**
	 * Parses cureTime with Integer.valueOf, which accepts only an optional sign and decimal
	 * digits; a null, empty or non-numeric value such as "abc" throws NumberFormatException rather
	 * than yielding text.
	 */
	public String getCureTimeCn() {
		return Util.getCurrentDayTime(Integer.valueOf(cureTime));
	}
	
	public String getPatientName() {
		return patientName;
	}
	public String getAge() {
		return age;
	}
	public String getUserId() {
		return userId;
	}
	public String getDiagnosisResult() {
		return diagnosisResult;
	}
	public String getDoctorName() {
		return doctorName;
	}
	public String getDoctorNoticeFlag() {
		return doctorNoticeFlag;
	}
	public String getDoctorImage() {
		return doctorImage;
	}
	public String getStatus() {
		return status;
	}
	public String getImage() {
		return image;
	}
	
	/**
	 * Returns null, not an empty list, when image is null or empty, so callers must check for
	 * null. Otherwise splits on commas: "a.jpg,b.jpg" gives two entries and "a.jpg," gives one,
	 * since String.split drops trailing empty strings. The list is fixed-size and backed by the
	 * split array.
	 */
	public List<String> getImageList() {
		return TextUtils.isEmpty(image) ? null : Arrays.asList(image.split(","));
	}
	
	public String getRecId() {
		return recId;
	}
	public String getDeleteStatus() {
		return deleteStatus;
	}
	public String getSectionId() {
		return sectionId;
	}
	public String getDoctorLevel() {
		return doctorLevel;
	}
	public String getDoctorId() {
		return doctorId;
	}
	public String getHospitalName() {
		return hospitalName;
	}
	public String getIllNessId() {
		return illNessId;
	}
	public String getIdCardNum() {
		return idCardNum;
	}
	public String getAddTime() {
		return addTime;
	}
	
	/**
	 * Applies the same parsing rule as getCureTimeCn to addTime, and formats with
	 * getCurrentDayTime, not the getCurrentDayTime2 variant that RetinueAnswerContent uses for
	 * reply times.
	 */
	public String getAddTimeCn() {
		return Util.getCurrentDayTime(Integer.valueOf(addTime));
	}
	
	
}
