/*
 * Holds a list of clinic cards and two flag strings. The flag getters pass the stored value
 * through Util.formatString, while getList returns the list as stored, which is null until setList
 * runs.
 */
package com.rendaro.hospitalandroid.data;

import com.rendaro.hospitalandroid.util.Util;

import java.util.List;

public class CanRegnoCard {
	
	private List<ClinicCard> list;
	
	public List<ClinicCard> getList() {
		return list;
	}
	public void setList(List<ClinicCard> list) {
		this.list = list;
	}
	private String addFlag;
	
	public String getAddFlag() {
		return Util.formatString(addFlag);
	}
	public void setAddFlag(String addFlag) {
		this.addFlag = addFlag;
	}
	private String getNoRegnoCardListFlag;

	public String getGetNoRegnoCardListFlag() {
		return Util.formatString(getNoRegnoCardListFlag);
	}
	public void setGetNoRegnoCardListFlag(String getNoRegnoCardListFlag) {
		this.getNoRegnoCardListFlag = getNoRegnoCardListFlag;
	}
	
	
	
}
