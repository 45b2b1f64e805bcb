/*
 * Holds one follow-up record as seen from the doctor side, with private string fields set through
 * plain setters. Every plain getter passes its field through Util.formatString before returning,
 * so callers read that helper's output rather than the raw value; only getDoctorLevelCn skips it
 * and hands the raw level to DataHelper. The status code and its display text statusCn are stored
 * independently, and nothing here keeps them consistent.
 */
package com.rendaro.hospitalandroid.data;

import com.rendaro.hospitalandroid.helper.DataHelper;
import com.rendaro.hospitalandroid.util.Util;

public class RetinueDoctor {
	private String doctorImage;// 医生头像
	private String status;// 随访状态
	private String agreeTime; // 同意时间
	private String applyTime; // 申请时间
	private String image; // 病例图片
	private String hospitalId; // 医院编号
	private String sectionName; // 科室名称
	private String recId; // 随访记录编号
	private String deleteStatus; // 删除状态
	private String clinicCardNum; // 门诊卡号
	private String cureTime; // 随访时间
	private String patientNoticeFlag; // 提醒状态
	private String patientId; // 患者编号
	private String sectionId; // 科室编号
	private String patientName; // 随访人
	private String doctorLevel; // 医生等级
	private String doctorId; // 医生的编号
	private String userId; // 用户编号
	private String hospitalName; // 医院名称
	/**
	 * Set only through setStatusCn and never derived from status, so changing status leaves this
	 * text as it was.
	 */
	private String statusCn; // 随访状态
	private String doctorName; // 医生名称
	private String addTime; // 添加时间
	private String doctorNoticeFlag; // 医生提醒标记
	private String idCardNum; // 身份证号
	
	/**
	 * Setters store the raw value with no checks, including null; any shaping happens on read in
	 * the getters, so the field itself keeps exactly what was set.
	 */
	public void setDoctorImage(String doctorImage) {
		this.doctorImage = doctorImage;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setAgreeTime(String agreeTime) {
		this.agreeTime = agreeTime;
	}
	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	public void setRecId(String recId) {
		this.recId = recId;
	}
	public void setDeleteStatus(String deleteStatus) {
		this.deleteStatus = deleteStatus;
	}
	public void setClinicCardNum(String clinicCardNum) {
		this.clinicCardNum = clinicCardNum;
	}
	public void setCureTime(String cureTime) {
		this.cureTime = cureTime;
	}
	public void setPatientNoticeFlag(String patientNoticeFlag) {
		this.patientNoticeFlag = patientNoticeFlag;
	}
	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}
	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}
	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}
	public void setDoctorLevel(String doctorLevel) {
		this.doctorLevel = doctorLevel;
	}
	public void setDoctorId(String doctorId) {
		this.doctorId = doctorId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}
	public void setStatusCn(String statusCn) {
		this.statusCn = statusCn;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
	public void setDoctorNoticeFlag(String doctorNoticeFlag) {
		this.doctorNoticeFlag = doctorNoticeFlag;
	}
	public void setIdCardNum(String idCardNum) {
		this.idCardNum = idCardNum;
	}
	
	/**
	 * Because each read goes through Util.formatString, a field set to null reaches callers only
	 * in whatever form that helper returns; a new getter should use the same wrapping to keep
	 * reads uniform.
	 */
	public String getDoctorImage() {
		return Util.formatString(doctorImage);
	}
	public String getStatus() {
		return Util.formatString(status);
	}
	public String getAgreeTime() {
		return Util.formatString(agreeTime);
	}
	public String getApplyTime() {
		return Util.formatString(applyTime);
	}
	public String getImage() {
		return Util.formatString(image);
	}
	public String getHospitalId() {
		return Util.formatString(hospitalId);
	}
	public String getSectionName() {
		return Util.formatString(sectionName);
	}
	public String getRecId() {
		return Util.formatString(recId);
	}
	public String getDeleteStatus() {
		return Util.formatString(deleteStatus);
	}
	public String getClinicCardNum() {
		return Util.formatString(clinicCardNum);
	}
	/**
	 * cureTime is returned as text and never parsed here, unlike getCureTimeCn in
	 * RetinueAnswerDetail, so a non-numeric value cannot throw on this path.
	 */
	public String getCureTime() {
		return Util.formatString(cureTime);
	}
	public String getPatientNoticeFlag() {
		return Util.formatString(patientNoticeFlag);
	}
	public String getPatientId() {
		return Util.formatString(patientId);
	}
	public String getSectionId() {
		return Util.formatString(sectionId);
	}
	public String getPatientName() {
		return Util.formatString(patientName);
	}
	public String getDoctorLevel() {
		return Util.formatString(doctorLevel);
	}
	
	/**
	 * Passes the raw doctorLevel, not the formatString result that getDoctorLevel returns, so
	 * DataHelper sees exactly what was set, including null.
	 */
	public String getDoctorLevelCn() {
		return DataHelper.getDoctorLevelCn(doctorLevel);
	}
	
	public String getDoctorId() {
		return Util.formatString(doctorId);
	}
	public String getUserId() {
		return Util.formatString(userId);
	}
	public String getHospitalName() {
		return Util.formatString(hospitalName);
	}
	/**
	 * Returns the separately stored text, not a lookup on status.
	 */
	public String getStatusCn() {
		return Util.formatString(statusCn);
	}
	public String getDoctorName() {
		return Util.formatString(doctorName);
	}
	public String getAddTime() {
		return Util.formatString(addTime);
	}
	public String getDoctorNoticeFlag() {
		return Util.formatString(doctorNoticeFlag);
	}
	public String getIdCardNum() {
		return Util.formatString(idCardNum);
	}
	
	
}
