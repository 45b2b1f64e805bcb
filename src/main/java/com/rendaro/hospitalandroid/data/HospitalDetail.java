/*
 * Serializable hospital profile made of 30 private String fields, each with a plain setter and
 * getter. The fields cover name, address, grade, images, Wi-Fi, the Am and Pm regno time windows,
 * the daily bespeak count, soap endpoints and account data. getGradeCn is the only derived getter,
 * mapping grade through DataHelper. The field set matches HospitalInformation one for one and in
 * the same order, but neither class extends the other, so an edit to one is not carried over to
 * the other.
 */
package com.rendaro.hospitalandroid.data;

import com.rendaro.hospitalandroid.helper.DataHelper;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class's structure. Adding,
 * removing or retyping a field changes that value, and objects serialized before the change then
 * fail to deserialize.
 */
public class HospitalDetail implements Serializable {
    /**
     * wifiname and hospitalWifiname are separate fields with separate accessors, and nothing here
     * copies one into the other.
     */
    private String wifiname;
    private String addTime;
    private String accountName;
    /**
     * The four regno start and end times are plain strings. Nothing here parses them, checks their
     * format, or checks that a start comes before its end.
     */
    private String regnoPmEndTime;
    private String guidedesc;
    private String logourl;
    /**
     * The hospital and platform soap url, user and pass fields are stored and returned unchanged,
     * like every other field, and are included when the object is serialized.
     */
    private String hospitalsoapurl;
    private String guideintroduction;
    private String hospitalId;
    private String wificode;
    private String guideurl;
    private String regnoAmStartTime;
    private String regnoAmEndTime;
    private String area;
    private String image;
    private String accountCode;
    private String address;
    private String regnoPmStartTime;
    private String bannerurl;
    private String updateTime;
    private String hospitalName;
    private String hospitalWifiname;
    private String grade;
    /**
     * Kept as a String, so any caller that needs the number must parse it and handle null or
     * non-numeric text first.
     */
    private String perDayBespeakNum;
    private String hospitalsoapuser;
    private String platformsoapuser;
    private String operation;
    private String platformsoappass;
    private String hospitalsoappass;
    private String status;

    /**
     * Each setter stores its argument as given, with no trimming, null check or validation. A null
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
     * Getters return the stored reference. A field whose setter never ran returns null, because no
     * field here has an initial value.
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
     * Computed on every call by passing grade to DataHelper.getGradeCn. No label field is stored,
     * so the result reflects the latest setGrade.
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
     * status is returned raw, and this class offers no label getter for it as it does for grade.
     */
    public String getStatus() {
        return status;
    }

}
