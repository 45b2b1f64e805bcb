/*
 * Serializable hospital profile with the same 30 String fields as HospitalDetail, in the same
 * order. Each field has a plain setter and getter, and getGradeCn turns the grade code into a
 * label through DataHelper. Neither class extends the other, so keeping the two alike means
 * editing both by hand. Fields have no initial value, so any getter whose setter has not run
 * returns null.
 */
package com.rendaro.hospitalandroid.data;

import com.rendaro.hospitalandroid.helper.DataHelper;

import java.io.Serializable;

/**
 * 医院信息
 */

public class HospitalInformation implements Serializable {
    private String wifiname;//Wifi名称
    /**
     * addTime and updateTime are kept as given. Unlike MyMessage.getAddTime, nothing here turns a
     * seconds value into a date string.
     */
    private String addTime;//添加时间
    private String accountName;//操作人姓名
    private String regnoPmEndTime;//下午挂号停止时间
    private String guidedesc;//导诊介绍
    private String logourl;//logo
    private String hospitalsoapurl;//医院soap地址
    /**
     * guideintroduction and guidedesc carry the same comment but are independent fields, so
     * setting one leaves the other unchanged.
     */
    private String guideintroduction;//导诊介绍
    private String hospitalId;//医院ID
    /**
     * wificode is a String, like logourl, guideurl, image and bannerurl, and nothing in this class
     * loads or validates it.
     */
    private String wificode;//wifi二维码图片
    private String guideurl;//导诊图片
    /**
     * The Am and Pm start and stop times are four separate strings. No parsing, format check or
     * start-before-end check happens here.
     */
    private String regnoAmStartTime;//上午挂号开始时间
    private String regnoAmEndTime;//上午挂号停止时间
    private String area;//所在区
    private String image;//医院图片
    private String accountCode;//操作人工号
    private String address;//医院地址
    private String regnoPmStartTime;//下午挂号开始时间
    private String bannerurl;//广告图片
    private String updateTime;//更新时间
    private String hospitalName;//医院名称
    private String hospitalWifiname;//医院Wifi名称
    private String grade;//医院等级
    /**
     * Held as text rather than a number, so a caller comparing it with a count has to parse it and
     * deal with null or non-numeric values first.
     */
    private String perDayBespeakNum;//当天限制预约人数
    /**
     * The hospital and cloud soap user and pass values are stored and returned unchanged and take
     * part in serialization like the other fields.
     */
    private String hospitalsoapuser;//医院soap用户名
    private String platformsoapuser;//云soap用户名
    private String operation;//操作人id
    private String platformsoappass;//云soap密码
    private String hospitalsoappass;//医院soap密码
    private String status;//状态

    /**
     * Setters assign the argument directly, with no trimming, null check or validation, so a null
     * argument makes the matching getter return null.
     */
    public void setWifiname(String wifiname) {
        this.wifiname = wifiname;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setRegnoPmEndTime(String regnoPmEndTime) {
        this.regnoPmEndTime = regnoPmEndTime;
    }

    public void setGuidedesc(String guidedesc) {
        this.guidedesc = guidedesc;
    }

    public void setLogourl(String logourl) {
        this.logourl = logourl;
    }

    public void setHospitalsoapurl(String hospitalsoapurl) {
        this.hospitalsoapurl = hospitalsoapurl;
    }

    public void setGuideintroduction(String guideintroduction) {
        this.guideintroduction = guideintroduction;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public void setWificode(String wificode) {
        this.wificode = wificode;
    }

    public void setGuideurl(String guideurl) {
        this.guideurl = guideurl;
    }

    public void setRegnoAmStartTime(String regnoAmStartTime) {
        this.regnoAmStartTime = regnoAmStartTime;
    }

    public void setRegnoAmEndTime(String regnoAmEndTime) {
        this.regnoAmEndTime = regnoAmEndTime;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setRegnoPmStartTime(String regnoPmStartTime) {
        this.regnoPmStartTime = regnoPmStartTime;
    }

    public void setBannerurl(String bannerurl) {
        this.bannerurl = bannerurl;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public void setHospitalWifiname(String hospitalWifiname) {
        this.hospitalWifiname = hospitalWifiname;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setPerDayBespeakNum(String perDayBespeakNum) {
        this.perDayBespeakNum = perDayBespeakNum;
    }

    public void setHospitalsoapuser(String hospitalsoapuser) {
        this.hospitalsoapuser = hospitalsoapuser;
    }

    public void setPlatformsoapuser(String platformsoapuser) {
        this.platformsoapuser = platformsoapuser;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setPlatformsoappass(String platformsoappass) {
        this.platformsoappass = platformsoappass;
    }

    public void setHospitalsoappass(String hospitalsoappass) {
        this.hospitalsoappass = hospitalsoappass;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Getters hand back the stored reference unchanged, and they return null for any field that
     * was never set.
     */
    public String getWifiname() {
        return wifiname;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getRegnoPmEndTime() {
        return regnoPmEndTime;
    }

    public String getGuidedesc() {
        return guidedesc;
    }

    public String getLogourl() {
        return logourl;
    }

    public String getHospitalsoapurl() {
        return hospitalsoapurl;
    }

    public String getGuideintroduction() {
        return guideintroduction;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getWificode() {
        return wificode;
    }

    public String getGuideurl() {
        return guideurl;
    }

    public String getRegnoAmStartTime() {
        return regnoAmStartTime;
    }

    public String getRegnoAmEndTime() {
        return regnoAmEndTime;
    }

    public String getArea() {
        return area;
    }

    public String getImage() {
        return image;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAddress() {
        return address;
    }

    public String getRegnoPmStartTime() {
        return regnoPmStartTime;
    }

    public String getBannerurl() {
        return bannerurl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalWifiname() {
        return hospitalWifiname;
    }

    public String getGrade() {
        return grade;
    }

    /**
     * The label is looked up fresh on each call from the grade code through DataHelper.getGradeCn.
     * No label is cached, so it always matches the latest setGrade.
     */
    public String getGradeCn() {
        return DataHelper.getGradeCn(grade);
    }

    public String getPerDayBespeakNum() {
        return perDayBespeakNum;
    }

    public String getHospitalsoapuser() {
        return hospitalsoapuser;
    }

    public String getPlatformsoapuser() {
        return platformsoapuser;
    }

    public String getOperation() {
        return operation;
    }

    public String getPlatformsoappass() {
        return platformsoappass;
    }

    public String getHospitalsoappass() {
        return hospitalsoappass;
    }

    /**
     * status stays a raw value. This class has no Cn getter for it, so a display label has to come
     * from elsewhere.
     */
    public String getStatus() {
        return status;
    }

}
