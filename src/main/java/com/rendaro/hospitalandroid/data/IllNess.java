/*
 * Holds an electronic medical-record entry; the fields default to "" so a missing JSON field never
 * leaves a null.
 */
package com.rendaro.hospitalandroid.data;

/**
 * 电子病历 (an entry of ill_ness/getIllNessList)
 */
public class IllNess {
	public String id = "";
	public String patientId = "";
	public String patientName = "";
	public String hospitalId = "";
	public String hospitalName = "";
	public String sectionName = "";
	public String visitDate = "";

	public String getId() {
		return id;
	}

	public String getSectionName() {
		return sectionName;
	}

	public String getPatientName() {
		return patientName;
	}

	public String getVisitDate() {
		return visitDate;
	}

	@Override
	public String toString() {
		// id "7", patient "Li", section "Eye", date "d" give "7:Li:Eye:d".
		return id + ":" + patientName + ":" + sectionName + ":" + visitDate;
	}
}
