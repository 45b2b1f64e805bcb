/*
 * Holds one lab report entry; the fields default to "" so a missing JSON field never leaves a
 * null.
 */
package com.rendaro.hospitalandroid.data;

/**
 * 化验报告 (an entry of report/getReportList)
 */
public class Report {
	public String id = "";
	public String patientId = "";
	public String patientName = "";
	public String hospitalId = "";
	public String hospitalName = "";
	public String hospitalClinicLabType = "";   //化验类型
	public String checkDateTime = "";

	public String getId() {
		return id;
	}

	public String getHospitalClinicLabType() {
		return hospitalClinicLabType;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getCheckDateTime() {
		return checkDateTime;
	}

	@Override
	public String toString() {
		// id "3", patient "Wang", type "Blood", time "t" give "3:Wang:Blood:t".
		return id + ":" + patientName + ":" + hospitalClinicLabType + ":" + checkDateTime;
	}
}
