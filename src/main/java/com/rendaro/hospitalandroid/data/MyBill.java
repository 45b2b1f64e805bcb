/*
 * Serializable bill record whose public string fields default to empty. The two amounts, oldMoney
 * and money, are private, so outside code reads them only through getters that append 元.
 */
package com.rendaro.hospitalandroid.data;

import java.io.Serializable;

public class MyBill implements Serializable {
	public String id = "";
	public String hospitalId = "";
	public String orderName = "";
	public String orderTypeName = "";
	public String orderDescript = "";
	public String clinicCardNum = "";
	public String userId = "";
	public String mobile = "";
	public String patientName = "";
	public String payTime = "";
	public String bizType = "";//业务类型
	public String orderId = "";
	public String thirdId = "";
	public String serialNum = "";
	public String cliniclabel = "";
	public String successSerialNum = "";
	public String status = "";
	public String payType = "";
	public String deleteStatus = "";
	public String applyTime = "";
	public String refundTime = "";
	public String createTime = "";
	public String statusCn = "";
	public String applyTimeCn = "";
	public String refundTimeCn = "";
	public String payTimeCn = "";
	public String createTimeCn = "";
	public String bizId = "";//业务id

	private String oldMoney = ""; //原金额
	/**
	 * The getter concatenates on each read. An oldMoney of "30" gives "30元", an empty value gives
	 * "元", and a null passed to setOldMoney gives "null元".
	 */
	public String getOldMoney() {
		return oldMoney + "元";
	}

	public void setOldMoney(String oldMoney) {
		this.oldMoney = oldMoney;
	}

	private String money = ""; //金额
	public String getMoney() {
		return money + "元";
	}

	/**
	 * setMoney expects the bare amount. A value that already ends in 元, such as "30元", would read
	 * back as "30元元".
	 */
	public void setMoney(String money) {
		this.money = money;
	}

	public String hospitalName = "";

}
