/*
 * Holds one physical-exam report entry; the fields default to "" so a missing JSON field never
 * leaves a null.
 */
package com.rendaro.hospitalandroid.data;

/**
 * 体检报告 (an entry of physical/getPhysicalList)
 */
public class Physical {
	public String id = "";
	public String patientId = "";
	public String patientName = "";
	public String hospitalId = "";
	public String hospitalName = "";
	public String physicalDate = "";

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return id + ":" + patientName + ":" + physicalDate;
	}
}
