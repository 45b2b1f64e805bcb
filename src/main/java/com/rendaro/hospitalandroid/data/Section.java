/*
 * Holds one hospital section's identifiers, parent id, name, order number, introduction, address
 * and add and update times as public strings defaulting to empty.
 */
package com.rendaro.hospitalandroid.data;

public class Section {
	public String sectionId = "";
	public String sectionKey = "";
	public String hospitalId = "";
	public String parentId = "";
	public String sectionName = "";
	public String orderNum = "";
	public String introduction = "";
	public String address = "";
	public String addTime = "";
	public String updateTime = "";
}
